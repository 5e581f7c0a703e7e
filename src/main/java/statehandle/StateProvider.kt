package statehandle

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.h1_2
import androidx.savedstate.SavedStateRegistry

/**
 * Saves the state of one saved-state handle (kind 1: the h1_2 made from an initial state map,
 * which w0_2 keeps). Nested providers registered in the handle's b map are asked first, and their
 * bundles stored under their keys, so the handle's regular map (a) holds everything; it is then
 * written as two parallel lists, "keys" and "values", the form a restored handle reads back.
 */
class StateProvider(@JvmField val owner: h1_2, @JvmField val kind: Int) : SavedStateRegistry.SavedStateProvider {

    @Suppress("UNCHECKED_CAST")
    override fun saveState(): Bundle {
        val providers = owner.b as Map<String, SavedStateRegistry.SavedStateProvider>
        // a copy, since u() below writes to the maps while the providers are walked
        for ((key, provider) in providers.entries.toList()) {
            owner.u(provider.saveState(), key)
        }
        val regular = owner.a as Map<String, Any?>
        val keys = ArrayList<String>(regular.size)
        val values = ArrayList<Any?>(regular.size)
        for ((key, value) in regular) {
            keys.add(key)
            values.add(value)
        }
        return bundleOf("keys" to keys, "values" to values)
    }
}
