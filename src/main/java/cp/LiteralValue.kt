package cp

/**
 * A JSON primitive: [body] written as is, in quotes when [isString]. [coerceTo] names an inline
 * type the value stands for, or null.
 * Example: LiteralValue(true, false, null) is written true; LiteralValue("a", true, null) "a".
 */
class LiteralValue(body: Any, @JvmField val isString: Boolean, @JvmField val coerceTo: Any?) {

    /** The value's text. */
    @JvmField
    val content: String = body.toString()

    override fun toString(): String =
        if (isString) "\"" + content.replace("\\", "\\\\").replace("\"", "\\\"")
            .replace(Regex("[\\u0000-\\u001f]")) { "\\u%04x".format(it.value[0].code) } + "\"" else content

    override fun equals(other: Any?): Boolean =
        other is LiteralValue && other.isString == isString && other.content == content

    override fun hashCode(): Int = 31 * isString.hashCode() + content.hashCode()
}
