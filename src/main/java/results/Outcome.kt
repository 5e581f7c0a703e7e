package results

/**
 * A computed result stored in a cache, whether it is a value or a wrapped failure; wrapping it
 * lets a null or failed result be cached like any other.
 */
class Outcome(@JvmField val value: Any?)
