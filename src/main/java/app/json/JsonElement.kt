package app.json

/**
 * One value of a JSON tree as app.util.TypedHolder reads it: an object, an array or a primitive
 * (a string, a number or boolean kept as its text, or null).
 */
sealed class JsonElement

/**
 * A JSON primitive; [content] is its text as written (without quotes for strings) and [isString]
 * tells a quoted string from a bare literal, so "1" and 1 stay apart.
 */
sealed class JsonPrimitive : JsonElement() {
    abstract val isString: Boolean
    abstract val content: String

    override fun toString(): String = content
}

/**
 * A primitive read from the input: [body] is its text, [isString] whether it was quoted.
 * [coerceToInlineType] names the inline type a decoder should read it as, null for none.
 */
class JsonLiteral(
    body: Any,
    override val isString: Boolean,
    @JvmField val coerceToInlineType: Any? = null,
) : JsonPrimitive() {
    override val content: String = body.toString()

    override fun toString(): String = if (isString) "\"" + content + "\"" else content

    override fun equals(other: Any?): Boolean =
        other is JsonLiteral && isString == other.isString && content == other.content

    override fun hashCode(): Int = 31 * isString.hashCode() + content.hashCode()
}

/** The bare literal null (a quoted "null" is a [JsonLiteral] string instead). */
object JsonNull : JsonPrimitive() {
    override val isString: Boolean get() = false
    override val content: String get() = "null"
}

/** A JSON object: its members by name, in the order the input gave them. */
class JsonObject(private val content: Map<String, JsonElement>) : JsonElement(), Map<String, JsonElement> by content {
    override fun equals(other: Any?): Boolean = content == other
    override fun hashCode(): Int = content.hashCode()
    override fun toString(): String =
        content.entries.joinToString(",", "{", "}") { (k, v) -> "\"" + k + "\":" + v }
}

/** A JSON array: its elements in input order. */
class JsonArray(private val content: List<JsonElement>) : JsonElement(), List<JsonElement> by content {
    override fun equals(other: Any?): Boolean = content == other
    override fun hashCode(): Int = content.hashCode()
    override fun toString(): String = content.joinToString(",", "[", "]")
}
