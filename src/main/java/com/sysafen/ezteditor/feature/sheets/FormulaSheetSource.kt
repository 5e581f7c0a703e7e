package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetTableInfo

/**
 * What formula autocomplete knows of one sheet: its [index] and [name], the data columns it can
 * offer as ranges, its named tables, and the used range (usedR1, usedC1)..(usedR2, usedC2),
 * 0-based; an empty sheet has usedR2 < usedR1.
 */
internal data class FormulaSheetSource(
    val index: Int,
    val name: String,
    val columns: List<FormulaColumnSource> = emptyList(),
    val tables: List<SheetTableInfo> = emptyList(),
    val usedR1: Int = 0,
    val usedC1: Int = 0,
    val usedR2: Int = -1,
    val usedC2: Int = -1,
)
