package com.sysafen.ezteditor.feature.sheets

/** Сколько держим тост по умолчанию. */
private const val TOAST_MS = 3_800L

/**
 * Мелкие следствия действий пользователя, которые надо доставить Activity —
 * годится всё, что не состояние и не рендер.
 */
sealed class SheetEvent {
    /**
     * Without an explicit duration the toast stays 3 800 ms (TOAST_MS). Equal text and duration
     * make two toasts compare equal.
     */
    data class Toast(val message: String, val durationMs: Long = TOAST_MS) : SheetEvent()
    /**
     * Singleton without payload: every emission is the same instance, so equality cannot tell two
     * of them apart.
     */
    object ExitReady : SheetEvent()
    /** Workbook загружен. */
    data class SheetLoaded(val autoFocusEditor: Boolean = false) : SheetEvent()
    /** Просьба спросить пароль. */
    data class RequestPassword(val format: String, val wrong: Boolean) : SheetEvent()
    /** Просто сигнал: спросить имя для сохранения. */
    object RequestSaveAs : SheetEvent()
    /** Выделить ячейку, при необходимости прокрутив к ней. */
    data class SelectCell(val sel: GridSelection, val scroll: Boolean) : SheetEvent()
    object SaveCompleted : SheetEvent()

    /** Область сетки требует перерисовки; [rectPx] может отсутствовать. */
    class GridDirty(val generation: Int, val rectPx: FloatArray?, val structural: Boolean) :
        SheetEvent()

    /** Активируется inline editor. */
    class BeginCellEdit(
        val r: Int,
        val c: Int,
        val text: String,
        val rectPx: FloatArray,
        val focusCell: Boolean,
    ) : SheetEvent()

    /** Inline editor скрывается. */
    object EndCellEdit : SheetEvent()

    /** Просьба убрать клавиатуру. */
    object HideKeyboard : SheetEvent()
}
