/*
 * Picks translation languages from the fixed option list of the translation sheet.
 */
package app.pdf.render

import java.util.Locale

fun pickTargetLanguage(): Language {
    val defaultLanguage = Locale.getDefault().language
    // A Vietnamese device locale targets English and any other locale targets Vietnamese; when
    // that tag has no option, the first option is used.
    val preferredTag = when (defaultLanguage) {
        "vi" -> "en"
        else -> "vi"
    }
    return findLanguage(preferredTag)
        ?: PdfTranslateBottomSheetFragment.languageOptions.first()
}

fun findLanguage(tag: String?): Language? {
    val exact = PdfTranslateBottomSheetFragment.languageOptions.find { option ->
        option.tag.equals(tag, ignoreCase = true)
    }
    if (exact != null) return exact
    // The second pass matches the primary subtag only, so "en-US" finds an "en" option.
    val primaryLanguage = Locale.forLanguageTag(tag).language
    return PdfTranslateBottomSheetFragment.languageOptions.find { option ->
        option.tag.equals(primaryLanguage, ignoreCase = true)
    }
}
