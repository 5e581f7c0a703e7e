/*
 * Holds one language entry for a selectable list, with a mutable selection flag.
 */
package app.model

data class LanguageList(
    val image: Int,
    val languageName: String?,
    val subLanguage: String?,
    val langCode: String?,
    var isSelected: Boolean = false
)
