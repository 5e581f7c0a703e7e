package app.pdf.render

/**
 * Step of a PDF translation, in the order they run; the translate sheet shows a message for each.
 * PREFLIGHT reads the page texts (with a page count), DETECTING finds the source language,
 * TRANSLATING waits for the service, APPLYING writes the translated blocks (with a block count),
 * SAVING writes the new PDF and VERIFYING reopens it to check the text.
 */
enum class TranslationPhase {
    PREFLIGHT,
    DETECTING,
    TRANSLATING,
    APPLYING,
    SAVING,
    VERIFYING,
}
