/*
 * Exposes an enum's entries array as a read-only, serializable list, and answers membership and
 * position by ordinal lookup rather than by scanning.
 */
package app.enums

import java.io.Serializable
import lists.ReadOnlyListBase

/**
 * Read-only list over the entries of an enum class; an entry's index is its ordinal.
 */
class EnumEntriesList<E : Enum<E>>(@JvmField val entries: Array<E>) : EnumEntries<E>, ReadOnlyListBase<E>(), Serializable {
    override val size: Int get() = entries.size

    override fun get(index: Int): E {
        ReadOnlyListBase.checkElementIndex(index, entries.size)
        return entries[index]
    }

    override fun contains(element: E): Boolean {
        val ordinal = element.ordinal
        // The ordinal is range-checked first, so a constant with ordinal 5 against a 3-entry array
        // gives false. The identity check then confirms that this exact constant sits at that
        // slot.
        return ordinal in entries.indices && entries[ordinal] === element
    }

    override fun indexOf(element: E): Int {
        val ordinal = element.ordinal
        return if (ordinal in entries.indices && entries[ordinal] === element) ordinal else -1
    }

    /**
     * Enum constants occur once each, so the first and last index coincide.
     */
    override fun lastIndexOf(element: E): Int = indexOf(element)
}
