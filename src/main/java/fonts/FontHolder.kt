package fonts

/**
 * Holds the listener of a font request until its typeface is ready. The listener may be null,
 * in which case the typeface is dropped.
 */
class FontHolder(@JvmField val listener: Any?)
