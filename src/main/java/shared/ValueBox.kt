package shared

/**
 * A mutable box around one object, so several holders can share it and see it replaced: the
 * text field of app.bridge.TaggedHolder kind 17, or the XOF a [Poly] samples its coefficients
 * from.
 */
class ValueBox(@JvmField var content: Any?)
