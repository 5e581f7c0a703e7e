package app.pdf.render

/** A language tag with its English and Vietnamese display names. */
data class Language(val tag: String, val en: String, val vi: String)
