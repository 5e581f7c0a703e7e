package com.sysafen.ezteditor.feature.slides

/**
 * One-shot UI events for the slides screen. Slide positions are carried as absolute slide indices.
 */
sealed class SlUiEvent {
    /** The document finished loading; [autoFocusEditor] asks for the editor to take focus. */
    data class DocumentLoaded(val autoFocusEditor: Boolean = false) : SlUiEvent()

    /**
     * Scroll the slide list to [slideIdx], an absolute index like every slide position in these
     * events; [smooth] chooses how the scroll is carried out.
     */
    data class ScrollToSlide(val slideIdx: Int, val smooth: Boolean) : SlUiEvent()

    /** Short message, shown for [durationMs]. */
    data class Toast(val message: String, val durationMs: Long = 3800L) : SlUiEvent()

    /** A single slide changed; [gen] identifies the generation of that change. */
    data class SlideDirty(val slideIdx: Int, val gen: Int) : SlUiEvent()

    /** The slide list changed as a whole; [count] slides, generation [gen]. */
    data class Structural(val count: Int, val gen: Int) : SlUiEvent()

    /** Opening needs a password for [format]; [incorrect] is set when the previous one was rejected. */
    data class RequestPassword(val format: String, val incorrect: Boolean) : SlUiEvent()

    /** The screen may now be closed. */
    object ExitReady : SlUiEvent()

    /** Open the speaker notes of [slideIdx] with their current [text]. */
    data class OpenNotes(val slideIdx: Int, val text: String) : SlUiEvent()

    /**
     * Open the in-place text editor on a shape with its text, geometry and style, plus [selectAllText] to start with
     * all text selected.
     */
    data class OpenTextEdit(
        val slideIdx: Int,
        val shapeId: Int,
        val text: String,
        val rect: FloatArray,
        val sizePt: Float,
        val align: Int,
        val bold: Boolean,
        val italic: Boolean,
        val fontName: String,
        val selectAllText: Boolean = false,
    ) : SlUiEvent()

    /** Ask the user where to save the document. */
    object RequestSaveAs : SlUiEvent()

    /** A save finished. */
    object SaveCompleted : SlUiEvent()

    /**
     * The engine reported an event of its own (its payload is not read): the screen redraws what
     * it shows, since the engine's state may have moved under it.
     */
    object Jammed : SlUiEvent()

    /** An informational [message] for the user, e.g. that there is no text to edit at a tap. */
    data class ShowMessage(val message: String) : SlUiEvent()

}
