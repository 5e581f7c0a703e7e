/*
 * Immutable record of a formula's state at a cursor: token bounds, query text, enclosing function,
 * argument index, sheet qualifier and string state.
 */
package com.sysafen.ezteditor.feature.sheets

internal data class FormulaAnalysis(
    val isFormula: Boolean,
    val cursor: Int,
    val identifierStart: Int,
    val tokenStart: Int,
    val tokenEnd: Int,
    val query: String,
    val currentFunction: String?,
    val argumentIndex: Int,
    val qualifiedSheet: String?,
    val insideString: Boolean,
)
