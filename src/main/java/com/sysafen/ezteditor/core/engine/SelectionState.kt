package com.sysafen.ezteditor.core.engine

import org.json.JSONObject

/**
 * Character formatting at the selection (or caret) and the undo state, as the engine reports it
 * after every change. [listKind] is 0 for none, 1 bulleted, 2 numbered; colours are ARGB, with
 * [bg] 0 when there is no highlight; an empty [fontName] means the default font.
 */
data class SelectionState(
    val bold: Boolean = false,
    val italic: Boolean = false,
    val underline: Boolean = false,
    val strike: Boolean = false,
    val sizePt: Float = 11f,
    val color: Int = 0xFF000000.toInt(),
    val bg: Int = 0,
    val fontName: String = "",
    val listKind: Int = 0,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
) {
    companion object {
        /**
         * Reads the engine's JSON, e.g. `{"bold":true,"size":12,"font":"Arial","canUndo":true}`.
         * Missing keys keep their defaults; malformed JSON gives the default state.
         */
        fun decode(json: String): SelectionState = try {
            val o = JSONObject(json)
            val base = SelectionState()
            SelectionState(
                bold = o.optBoolean("bold"),
                italic = o.optBoolean("italic"),
                underline = o.optBoolean("underline"),
                strike = o.optBoolean("strike"),
                sizePt = o.optDouble("size", base.sizePt.toDouble()).toFloat(),
                color = o.optInt("color", base.color),
                bg = o.optInt("bg", 0),
                fontName = o.optString("font", ""),
                listKind = o.optInt("list", 0),
                canUndo = o.optBoolean("canUndo"),
                canRedo = o.optBoolean("canRedo"),
            )
        } catch (_: Throwable) {
            SelectionState()
        }
    }
}
