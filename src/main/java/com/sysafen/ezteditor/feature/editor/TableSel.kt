package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.TableContext

/**
 * The table the caret is in: the caret [pos] and the engine's [context] for it, the caret's
 * rectangle, and the highlight rectangles of the cell, row, column and whole table around it
 * (flat left, top, right, bottom quadruples in document coordinates). [scope] is what the user
 * selected, and [scopeRects] the rectangles of that scope (empty for a plain caret).
 */
data class TableSel(
    val pos: DocPosition,
    val context: TableContext,
    val caretRect: FloatArray,
    val scope: TableSelectionScope,
    val scopeRects: FloatArray,
    val cellRects: FloatArray,
    val rowRects: FloatArray,
    val columnRects: FloatArray,
    val tableRects: FloatArray,
)
