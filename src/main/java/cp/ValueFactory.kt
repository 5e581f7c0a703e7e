package cp

/** Makes the JSON values ViewDragUtils puts: a string literal, or the JSON null for null. */
object ValueFactory {

    /** The kind of value this factory makes, for logs and errors. */
    @JvmField
    val descriptor: String = "JsonPrimitive"

    /** [value] as a quoted string literal, or [PasswordSubmitListener] (JSON null) when null. */
    @JvmStatic
    fun ofString(value: String?): Any = if (value == null) PasswordSubmitListener else LiteralValue(value, true, null)
}
