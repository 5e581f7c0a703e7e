/*
 * Holds a function's argument bounds, category and signature; descriptionVi defaults to
 * descriptionEn.
 */
package com.sysafen.ezteditor.feature.sheets

internal data class FormulaFunctionSpec(
    val name: String,
    val minArgs: Int,
    val maxArgs: Int,
    val category: FormulaFunctionCategory,
    val signature: String,
    val descriptionEn: String,
    val descriptionVi: String = descriptionEn,
)
