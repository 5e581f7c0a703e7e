package cp

/** The JSON null value, put where a nullable value is null (ViewDragUtils.putNullableBoolean). */
object PasswordSubmitListener {
    override fun toString(): String = "null"
}
