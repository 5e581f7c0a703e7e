/*
 * Collects the catalogued function names that a formula calls, and turns a grid selection into a
 * reference string. The scanner walks the text once, tracking whether it is inside a double-quoted
 * string or a single-quoted sheet name, so that text in either is never read as a call.
 */
package com.sysafen.ezteditor.feature.sheets

import java.util.Locale

internal fun formulaFunctionCalls(formula: String): List<String> {
    val names = mutableListOf<String>()
    // A leading '=' is skipped, so "=SUM(A1)" and "SUM(A1)" scan the same way.
    var index = if (formula.startsWith('=')) 1 else 0
    var inString = false
    var inQuotedSheet = false
    while (index < formula.length) {
        val ch = formula[index]
        when {
            inString -> {
                if (ch == '"') {
                    // A doubled quote is an escaped quote, so the second one is skipped and the
                    // string stays open; only a lone quote closes it.
                    if (index + 1 < formula.length && formula[index + 1] == '"') index++ else inString = false
                }
            }
            inQuotedSheet -> {
                if (ch == '\'') {
                    if (index + 1 < formula.length && formula[index + 1] == '\'') index++ else inQuotedSheet = false
                }
            }
            ch == '"' -> inString = true
            ch == '\'' -> inQuotedSheet = true
            ch.isLetter() -> {
                var end = index + 1
                // Identifiers may contain digits, '_' and '.', so a dotted name is read as one
                // candidate.
                while (end < formula.length && (formula[end].isLetterOrDigit() || formula[end] == '_' || formula[end] == '.')) {
                    end++
                }
                val candidate = formula.substring(index, end).uppercase(Locale.ROOT)
                var probe = end
                while (probe < formula.length && formula[probe].isWhitespace()) probe++
                if (probe < formula.length && formula[probe] == '(' && FormulaFunctionCatalog.find(candidate) != null) {
                    names += candidate
                }
                // This is end - 1 because the shared increment below moves index onto end.
                index = end - 1
            }
        }
        index++
    }
    return names
}

/**
 * Whole rows are shown one-based, so r1=4 and r2=9 give "5:10".
 */
internal fun formulaSelectionRef(selection: GridSelection): String = when {
    // Whole-column selection
    selection.r1 == 0 && selection.r2 >= 1048575 -> {
        val start = sheetColName(selection.c1)
        val end = sheetColName(selection.c2)
        if (start == end) "$start:$start" else "$start:$end"
    }
    // Whole-row selection
    selection.c1 == 0 && selection.c2 >= 16383 -> {
        val start = selection.r1 + 1
        val end = selection.r2 + 1
        if (start == end) "$start:$start" else "$start:$end"
    }
    else -> selection.sheetRangeRef()
}
