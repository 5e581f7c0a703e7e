/*
 * Bridges a state registry and the handles held by the owner's SavedStateHandlesVM. c() loads
 * restored state once into c, and saveState() layers each handle's current state over c and clears
 * b.
 */
package androidx.lifecycle

import android.os.Bundle

class a1_2 : registry.StateProvider
{
    @JvmField
    val a: registry.StateRegistry

    @JvmField
    val d: Lazy<Any?>

    @JvmField
    var c: Bundle? = null
    @JvmField
    var b:Boolean = false
    constructor(savedStateRegistry: registry.StateRegistry, viewModelStoreOwner: ViewModelStoreOwner )
    {
        this.a = savedStateRegistry
        this.d = lazy(initializers.OwnerBoundInitializer(viewModelStoreOwner, 2))
    }

    fun b(): SavedStateHandlesVM
    {
        return d.value as SavedStateHandlesVM
    }
    fun c() {
        if (!b) {
            val restoredState =
                a.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider")
            val result = bundling.Bundles.createBundle().apply {
                c?.let {
                    this.putAll(it)
                }
                // Merged after c, so restored entries replace held ones with the same key.
                restoredState?.let {
                    this.putAll(it)
                }

            }
            c = result
            b = true
            // Forces the lazy view model to be created.
            b()
        }
    }
    override fun saveState(): Bundle {
        val bundle = bundling.Bundles.createBundle().apply {
            c?.let {
                this.putAll(it)
            }

        }

            for (entry in b().a.entries) {
                val key = entry.key as String
                val savedState: Bundle = ((entry.value as w0_2).b.e as saving.StateSaver).saveState()
                // An empty handle adds nothing, so any entry for that key copied from c stays.
                if (!savedState.isEmpty) {
                    bundle.putBundle(key , savedState)
                }
            }

        // Lets the next c() consume the registry again.
        b = false
        return bundle
    }
}
