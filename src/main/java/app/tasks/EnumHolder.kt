package app.tasks

/**
 * The constants of one serializable enum, in declaration order. DispatchTask kind 0 builds the
 * enum's descriptor from them: one element per constant, named as the constant.
 */
class EnumHolder(@JvmField val values: Array<out Enum<*>>)
