package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.CellState
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetStylePatch

/**
 * The batch of a fill-handle drag on [sheet]: every cell of [dst] outside [src] takes the input
 * and format of the source cell it repeats, the source block tiling the destination in the drag's
 * direction. Formulas are shifted by the distance copied, as a copy would: "=A1*2" in A1 dragged
 * to A3 gives "=A3*2" there. [readInput] and [readState] read one source cell's input and format.
 *
 * Null when the destination holds more than [SHEET_SORT_MAX_CELLS] cells (the caller tells the
 * user the fill is too large); an empty batch when [dst] adds no cell to [src].
 */
suspend fun sheetBuildFillBatch(
    sheet: Int,
    src: GridSelection,
    dst: GridSelection,
    readInput: suspend (Int, Int) -> String,
    readState: suspend (Int, Int) -> CellState,
): SheetOpBatch? {
    val rows = dst.r2 - dst.r1 + 1
    val cols = dst.c2 - dst.c1 + 1
    if (rows.toLong() * cols > SHEET_SORT_MAX_CELLS) return null
    val srcRows = src.r2 - src.r1 + 1
    val srcCols = src.c2 - src.c1 + 1
    val batch = SheetOpBatch()
    // Each source cell is read once, however many times it repeats.
    val inputs = HashMap<Long, String>()
    val states = HashMap<Long, CellState>()
    for (r in dst.r1..dst.r2) {
        for (c in dst.c1..dst.c2) {
            if (r in src.r1..src.r2 && c in src.c1..src.c2) continue
            val sr = src.r1 + Math.floorMod(r - src.r1, srcRows)
            val sc = src.c1 + Math.floorMod(c - src.c1, srcCols)
            val key = sr.toLong() shl 32 or sc.toLong()
            val input = inputs.getOrPut(key) { readInput(sr, sc) }
            val content = if (input.startsWith("=") && input.length > 1) {
                "=" + sheetTranslateFormula(input.substring(1), r - sr, c - sc)
            } else {
                input
            }
            batch.setCellText(sheet, r, c, content)
            batch.setStyle(sheet, r, c, r, c, fillStylePatch(states.getOrPut(key) { readState(sr, sc) }))
        }
    }
    return batch
}

/**
 * A patch that gives a cell all of [state]'s format. The bold/italic/underline/strike flags go in
 * the view model's UI bits (1, 2, 4, 8), as its flag toggles send them.
 */
private fun fillStylePatch(state: CellState): SheetStylePatch {
    val flags = (if (state.b) 1 else 0) or (if (state.i) 2 else 0) or
        (if (state.u) 4 else 0) or (if (state.strike) 8 else 0)
    return SheetStylePatch(
        mask = SheetStylePatch.NUMFMT or SheetStylePatch.FONT_NAME or SheetStylePatch.FONT_SIZE or
            SheetStylePatch.BOLD or SheetStylePatch.ITALIC or SheetStylePatch.UNDERLINE or
            SheetStylePatch.STRIKE or SheetStylePatch.FONT_COLOR or SheetStylePatch.FILL_COLOR or
            SheetStylePatch.ALIGN_H or SheetStylePatch.ALIGN_V or SheetStylePatch.WRAP,
        numFmt = state.numFmt,
        fontName = state.font,
        sizePt = state.sz,
        flagsValue = flags,
        fontColor = state.color,
        fillColor = state.fill,
        alignH = state.alignH,
        alignV = state.alignV,
        wrap = state.wrap,
    )
}
