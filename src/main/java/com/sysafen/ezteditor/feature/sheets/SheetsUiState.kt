package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.CellState

/**
 * Immutable UI state of the spreadsheet screen, rendered by the fragment on every change: the
 * [mode] (read or edit) and document [title], the sheet tabs ([sheetNames], [activeSheet]), the
 * formula bar (the A1 reference of the selection in [cellRef], the active cell's input in
 * [formulaText], its format in [cellState] for the ribbon), the selection statistics line
 * [statsText] ("Sum: 6 · Count: 3", empty for one cell), and the toolbar flags.
 */
data class SheetsUiState(
    val mode: SheetMode = SheetMode.READ,
    val title: String = "",
    val sheetNames: List<String> = emptyList(),
    val activeSheet: Int = 0,
    val cellRef: String = "A1",
    val formulaText: String = "",
    val cellState: CellState = CellState(),
    val statsText: String = "",
    /** True when the active sheet has frozen rows or columns. */
    val frozen: Boolean = false,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    val ribbonOpen: Boolean = false,
    /** Grid zoom, 0.5..2.0. */
    val zoom: Float = 1f,
    /** True while the in-cell editor is open. */
    val editingCell: Boolean = false,
)
