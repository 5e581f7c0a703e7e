package app.parsing

/**
 * Names a JSON lexer token for error messages, e.g. 7 is "end of the object '}'". The codes are
 * those app.util.TypedHolder's lexer returns (1 string, 2 escape, 4 comma, 5 colon, 6/7 object
 * start/end, 8/9 array start/end, 10 end of input, 127 invalid).
 */
fun tokenDescription(token: Byte): String = when (token.toInt()) {
    1 -> "quotation mark '\"'"
    2 -> "string escape sequence '\\'"
    4 -> "comma ','"
    5 -> "colon ':'"
    6 -> "start of the object '{'"
    7 -> "end of the object '}'"
    8 -> "start of the array '['"
    9 -> "end of the array ']'"
    10 -> "end of the input"
    127 -> "invalid token"
    else -> "valid token"
}
