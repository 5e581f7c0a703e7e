package app.enums

/**
 * The constants of an enum class as a read-only list, in declaration order, so an entry's index
 * is its ordinal (what an enum's getEntries() returns).
 */
interface EnumEntries<E : Enum<E>> : List<E>
