/*
 * Edited formula text paired with the cursor position inside it.
 */
package com.sysafen.ezteditor.feature.sheets

internal data class FormulaEdit(val text: String, val cursor: Int)
