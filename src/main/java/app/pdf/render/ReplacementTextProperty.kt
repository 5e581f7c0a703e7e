/*
 * A property reference that selects a replacement's text, usable as a (PdfTranslationReplacement)
 * -> String function.
 */
package app.pdf.render

internal val replacementTextProperty = PdfTranslationReplacement::text
