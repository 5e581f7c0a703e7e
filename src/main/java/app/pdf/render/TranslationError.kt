package app.pdf.render

/**
 * Why a PDF's text cannot be translated in place; [UnmappableTextException] carries it and builds
 * the message shown to the user from it.
 */
enum class TranslationError {
    /** The PDF has no selectable text at all (e.g. a scan). */
    NO_SELECTABLE_TEXT,

    /** Text blocks exist but the editor cannot change them (locked or unsupported fonts). */
    UNMAPPABLE_TEXT_BLOCKS,

    /** Selectable text runs that match no editable block. */
    UNMAPPABLE_TEXT_RUNS,
}
