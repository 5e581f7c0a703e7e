package com.sysafen.ezteditor.feature.sheets

/**
 * What the suggestion list shows for the text at the cursor: the [analysis] it came from, the
 * ranked [suggestions], and the [signature] hint of the enclosing function call, if any.
 */
internal data class FormulaSuggestionResult(
    val analysis: FormulaAnalysis,
    val suggestions: List<FormulaSuggestion>,
    val signature: String?,
)
