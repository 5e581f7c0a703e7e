/*
 * Holds a named formula together with its localSheetId scope.
 */
package com.sysafen.ezteditor.feature.sheets

internal data class FormulaNamedRangeSource(
    val name: String,
    val formula: String,
    val localSheetId: Int,
)
