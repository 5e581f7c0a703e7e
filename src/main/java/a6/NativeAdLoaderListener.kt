package a6

/**
 * A JSON object being built: keys in the order they were put, each with its value
 * (cp.LiteralValue, or cp.PasswordSubmitListener for null), as ViewDragUtils.putNullableBoolean
 * and putStringValue fill it.
 */
class NativeAdLoaderListener {

    /** The entries put so far. */
    val content = LinkedHashMap<String, Any>()

    /** Puts [value] under [key]; returns the value it replaced, if any. */
    fun put(key: String, value: Any): Any? = content.put(key, value)
}
