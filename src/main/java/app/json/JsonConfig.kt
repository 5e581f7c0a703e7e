package app.json

/**
 * The settings a JSON reader (app.util.TypedHolder) is made with. The tree reader itself reads
 * none of them: the lexer it is given applies them.
 */
class JsonConfig
