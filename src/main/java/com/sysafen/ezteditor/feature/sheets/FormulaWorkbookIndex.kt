package com.sysafen.ezteditor.feature.sheets

/**
 * The workbook as formula autocomplete sees it: its sheets and the defined names. The empty
 * default stands until [FormulaWorkbookIndexBuilder] has read the open book.
 */
internal data class FormulaWorkbookIndex(
    val sheets: List<FormulaSheetSource> = emptyList(),
    val names: List<FormulaNamedRangeSource> = emptyList(),
)
