package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.feature.smartactions.SmartActionOutput

/**
 * One-shot events from [EditorViewModel] to the editor screen, delivered once through its
 * event channel (a toast, a dialog to open, the keyboard to show or hide ...).
 */
sealed class UiEvent {
    data class Toast(val message: String, val durationMs: Int) : UiEvent()

    /** Asks for the password of a protected [format] file; [wrong] when the last one failed. */
    data class RequestPassword(val format: String, val wrong: Boolean) : UiEvent()

    object RequestKeyboard : UiEvent()
    object HideKeyboard : UiEvent()

    /** The engine's text changed under the IME, so its input connection must start over. */
    object RestartInput : UiEvent()

    /** A document finished opening; [autoFocusEditor] asks for the keyboard right away (new files). */
    data class DocumentLoaded(val autoFocusEditor: Boolean) : UiEvent()

    object FitWidth : UiEvent()

    /** The document has no file to overwrite, so the user must pick one. */
    object RequestSaveAs : UiEvent()
    object SaveCompleted : UiEvent()

    /** Saving before leaving finished, so the editor can close. */
    object ExitReady : UiEvent()

    /** Scrolls the find result covered by [rects] (document coordinates) into view. */
    data class RevealFindMatch(val rects: FloatArray) : UiEvent()

    data class OpenSmartActionOutput(val output: SmartActionOutput) : UiEvent()

    /** Zooms in for editing around the tap at ([x], [y]). */
    data class AutoEditZoom(val x: Float, val y: Float) : UiEvent()

    data class OpenFootnoteSheet(val fnId: Int, val currentText: String) : UiEvent()
    data class OpenChartEditSheet(val pos: DocPosition, val json: String) : UiEvent()
    data class OpenHeaderFooterSheet(val isFooter: Boolean, val currentText: String) : UiEvent()
}
