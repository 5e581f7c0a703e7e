package com.sysafen.ezteditor.feature.editor

import android.graphics.Color
import com.sysafen.ezteditor.core.engine.SelectionState

/**
 * The character format held for text typed at a collapsed caret.
 */
internal data class PendingTypingFormat(
    val bold: Boolean,
    val italic: Boolean,
    val underline: Boolean,
    val strike: Boolean,
    val sizePt: Float,
    val color: Int,
    val bg: Int,
    val fontName: String,
) {
    /** `base` with this format's character fields copied in; its other
     *  fields pass through untouched. */
    fun reflect(base: SelectionState) = base.copy(
        bold = bold, italic = italic,
        underline = underline, strike = strike,
        sizePt = sizePt, color = color, bg = bg, fontName = fontName,
    )

    /**
     * from(s).reflect(s) equals s, because both touch the same eight character fields.
     */
    companion object {
        /** Captures `state`'s character fields, the same ones [reflect]
         *  copies back. */
        fun from(state: SelectionState) = PendingTypingFormat(
            bold = state.bold, italic = state.italic,
            underline = state.underline, strike = state.strike,
            sizePt = state.sizePt, color = state.color, bg = state.bg,
            fontName = state.fontName,
        )

        // All style flags off, 11 pt, black text, bg 0, empty fontName. reflect copies these over
        // base too, so a cleared format overrides every character field.
        fun cleared() = PendingTypingFormat(
            bold = false, italic = false, underline = false, strike = false,
            sizePt = 11f,
            color = Color.BLACK, bg = 0, fontName = "",
        )
    }
}
