package app.pdf.render

/**
 * A language the PDF can be translated into or from: its tag (e.g. "vi", "en-GB") and its name in
 * English and in Vietnamese, the two languages the translate sheet is shown in.
 */
data class TranslationLanguageOption(
    val tag: String,
    val englishName: String,
    val vietnameseName: String,
)
