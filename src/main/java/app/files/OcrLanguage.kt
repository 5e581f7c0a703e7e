/*
 * Pairs a language's display name with the key that LanguageAdapter compares against selectedKey.
 */
package app.files

data class OcrLanguage(
    val name: String,
    val key: String
)
