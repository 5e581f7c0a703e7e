package com.sysafen.ezteditor.feature.sheets

/**
 * One autocomplete entry: a unique [id] (e.g. "fn:SUM", "sheet:2"), its [kind], the [title] and
 * [description] shown in the list, the text [insertion] put into the formula, the ranking
 * [score], and the catalog [function] for a function entry.
 */
internal data class FormulaSuggestion(
    val id: String,
    val kind: FormulaSuggestionKind,
    val title: String,
    val description: String,
    val insertion: String,
    val score: Int,
    val function: FormulaFunctionSpec? = null,
)
