package app.text

/** Unicode helpers for the text editors. */
object CodePointUtils {

    /**
     * The code points of [text], one per character as the user sees it: a surrogate pair gives
     * one value. Example: "a😀" gives [0x61, 0x1F600].
     */
    @JvmStatic
    fun toCodePoints(text: String): IntArray = text.codePoints().toArray()
}
