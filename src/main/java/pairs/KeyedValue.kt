package pairs

/** A [value] found under [key], as a lookup hands back both. */
class KeyedValue(@JvmField val key: Any?, @JvmField val value: Any?)
