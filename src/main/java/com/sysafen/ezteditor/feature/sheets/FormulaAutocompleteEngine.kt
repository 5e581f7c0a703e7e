/*
 * Works out where the cursor sits inside a formula being typed and ranks completion suggestions
 * for that spot. analyze scans from just after the leading '=' up to the cursor. It tracks string
 * literals, quoted sheet names and a stack of open calls, and finds the identifier and reference
 * spans around the cursor. suggest runs analyze, then scores catalog functions and workbook
 * references against the typed query and returns the best ones with a signature hint. accept and
 * replaceReference run analyze again on their own input, so the spans they replace match what
 * suggest saw only if the text and cursor are unchanged.
 */
package com.sysafen.ezteditor.feature.sheets

import java.util.Locale

/**
 * Only the language code "vi" switches labels and descriptions to Vietnamese; any other value
 * gives English.
 */
internal class FormulaAutocompleteEngine(private val language: String = Locale.getDefault().language) {
    fun analyze(text: String, cursor: Int): FormulaAnalysis {
        // Out-of-range cursors are clamped, so -3 becomes 0 and 99 on a 5-character text becomes
        // 5.
        val pos = cursor.coerceIn(0, text.length)
        if (!text.startsWith('=')) {
            // Non-formula text gives a collapsed analysis with every span at the clamped cursor
            // and an empty query.
            return FormulaAnalysis(false, pos, pos, pos, pos, "", null, 0, null, false)
        }
        var identifierStart = pos
        // The scan stops at index 1 so the leading '=' never joins a token; for "=SU" with the
        // cursor at 3 this gives identifierStart 1 and query "SU".
        while (identifierStart > 1 && isIdentifier(text[identifierStart - 1])) identifierStart--
        var tokenStart = pos
        // The reference token also takes '$', ':', '!' and quotes, so it can span "$A$1:B2" or
        // "Sheet1!A1". It grows in both directions so an edit can replace a reference even when
        // the cursor is mid-token.
        while (tokenStart > 1 && isReferenceToken(text[tokenStart - 1])) tokenStart--
        var tokenEnd = pos
        while (tokenEnd < text.length && isReferenceToken(text[tokenEnd])) tokenEnd++
        val query = text.substring(identifierStart, pos).uppercase()

        // A null name marks a bare grouping parenthesis; argument counts the commas seen at that
        // depth.
        data class Frame(val name: String?, var argument: Int)
        val frames = ArrayList<Frame>()
        var inString = false
        var inSheet = false
        var i = 1
        // Track open calls and argument positions, skipping string literals and quoted sheet names.
        while (i < pos) {
            val c = text[i]
            when {
                inString -> if (c == '"') {
                    // A doubled quote is an escaped quote, so the second one is skipped and the
                    // literal stays open.
                    if (i + 1 < pos && text[i + 1] == '"') i++ else inString = false
                }
                inSheet -> if (c == '\'') {
                    if (i + 1 < pos && text[i + 1] == '\'') i++ else inSheet = false
                }
                c == '"' -> inString = true
                c == '\'' -> inSheet = true
                c == '(' -> {
                    var start = i
                    // The call name is the identifier run just before '('; in "=(1+2)" that run is
                    // empty, so the frame's name is null.
                    while (start > 1 && isIdentifier(text[start - 1])) start--
                    frames += Frame(text.substring(start, i).takeIf { it.isNotEmpty() }?.uppercase(), 0)
                }
                // An unmatched ')' is ignored rather than failing.
                c == ')' -> if (frames.isNotEmpty()) frames.removeAt(frames.lastIndex)
                c == ',' -> if (frames.isNotEmpty()) frames[frames.lastIndex].argument++
            }
            i++
        }
        // Unnamed groups are skipped, so in "=SUM((A1" SUM is reported as the current function
        // with argument 0.
        val currentFrame = frames.lastOrNull { it.name != null }
        val beforeCursor = text.substring(0, pos)
        // A sheet prefix right before the cursor extends the token back to the start of the sheet name.
        val sheetMatch = SHEET_QUALIFIER.find(beforeCursor)
        // Group 1 is a quoted name with doubled quotes unescaped, and group 2 is a bare name.
        val qualifiedSheet = sheetMatch?.groups?.get(1)?.value?.replace("''", "'")
            ?: sheetMatch?.groups?.get(2)?.value
        // The regex is anchored at the end, so the match covers the sheet name, the '!' and any
        // partial cell reference typed after it.
        if (sheetMatch != null) tokenStart = sheetMatch.range.first
        return FormulaAnalysis(
            isFormula = true,
            cursor = pos,
            identifierStart = identifierStart,
            tokenStart = tokenStart,
            tokenEnd = tokenEnd,
            query = query,
            currentFunction = currentFrame?.name,
            argumentIndex = currentFrame?.argument ?: 0,
            qualifiedSheet = qualifiedSheet,
            insideString = inString,
        )
    }

    fun suggest(
        text: String,
        cursor: Int,
        workbook: FormulaWorkbookIndex,
        currentSheetIndex: Int,
        activeRow: Int,
        activeColumn: Int,
        selection: GridSelection,
        usage: Map<String, Int> = emptyMap(),
        limit: Int = 18,
    ): FormulaSuggestionResult {
        val analysis = analyze(text, cursor)
        if (!analysis.isFormula) return FormulaSuggestionResult(analysis, emptyList(), null)
        // Inside a string literal only the signature hint is returned, with no suggestions.
        if (analysis.insideString) {
            val argumentHint = analysis.currentFunction?.let { FormulaFunctionCatalog.find(it) }
                ?.let { "${it.signature}  ·  ${argumentLabel(it, analysis.argumentIndex)}" }
            return FormulaSuggestionResult(analysis, emptyList(), argumentHint)
        }
        val suggestions = ArrayList<FormulaSuggestion>()
        // Cursor 1 means the cursor sits directly after the '='.
        val atExpressionStart = analysis.cursor == 1
        val directlyInsideCall = analysis.currentFunction != null
        val previous = text.getOrNull(analysis.cursor - 1)
        // With no query and no operator, comma, '(' or '=' just before the cursor, an operand is
        // already complete, so nothing is offered.
        if (!atExpressionStart && !directlyInsideCall && analysis.qualifiedSheet == null && analysis.query.isEmpty() &&
            previous !in setOf('+', '-', '*', '/', '^', '&', ',', '=', '(')
        ) {
            return FormulaSuggestionResult(analysis, emptyList(), null)
        }
        if (analysis.qualifiedSheet == null) {
            FormulaFunctionCatalog.all.forEach { spec ->
                val match = matchScore(analysis.query, spec.name)
                if (match >= 0) {
                    // Usage is capped at 20, so past use adds at most 240 points.
                    var score = match + FormulaFunctionCatalog.popularity(spec.name) + (usage[spec.name] ?: 0).coerceAtMost(20) * 12
                    if (atExpressionStart) score += 450
                    // Inside a call with nothing typed, functions are pushed below the reference
                    // suggestions.
                    if (directlyInsideCall && analysis.query.isEmpty()) score -= 260
                    suggestions += FormulaSuggestion("fn:${spec.name}", FormulaSuggestionKind.FUNCTION, spec.name, localizedDescription(spec), spec.name, score, spec)
                }
            }
        }
        // The typed sheet qualifier is matched case-insensitively; if nothing matches, the current
        // sheet is used. If the index is also out of range, no sheet-based references are offered.
        val sheet = workbook.sheets.firstOrNull { analysis.qualifiedSheet?.equals(it.name, true) == true }
            ?: workbook.sheets.getOrNull(currentSheetIndex)
        // References get 700 extra points inside a call or after a sheet prefix, where a reference
        // is the likely next input.
        val boost = if (directlyInsideCall || analysis.qualifiedSheet != null) 700 else 0
        val queryText = analysis.query
        if (!selection.single) {
            val selectedReference = formulaSelectionRef(selection)
            addReference(suggestions, FormulaSuggestionKind.RANGE, "selection", selectedReference, if (language == "vi") "Vùng đang chọn" else "Current selection", selectedReference, queryText, 690 + boost)
        }
        if (sheet != null) {
            // Offers the run from the column's start row down to the row above the active cell. It
            // requires activeRow above 0 so that activeRow - 1 is never negative.
            if (activeRow > 0 && sheet.index == currentSheetIndex) {
                val start = sheet.columns.firstOrNull { it.column == activeColumn }?.startRow ?: 0
                if (activeRow - 1 >= start) {
                    val ref = rangeRef(activeColumn, start, activeColumn, activeRow - 1)
                    addReference(suggestions, FormulaSuggestionKind.RANGE, "above", ref, if (language == "vi") "Các ô phía trên" else "Cells above", ref, queryText, 760 + boost)
                }
            }
            sheet.columns.forEach { column ->
                val ref = rangeRef(column.column, column.startRow, column.column, column.endRow)
                val formulaRef = qualify(sheet, currentSheetIndex, ref)
                val detail = buildString {
                    append(sheet.name)
                    append(" · ")
                    append(ref)
                    column.tableName?.let { append(" · ").append(it) }
                }
                // Mostly numeric columns, with a ratio of 0.6 or more, rank higher when the
                // current call is an aggregate.
                val score = if (column.numericRatio >= 0.6f && analysis.currentFunction in AGGREGATE_FUNCTIONS) 700 + boost else 610 + boost
                addReference(suggestions, FormulaSuggestionKind.COLUMN, "col:${sheet.index}:${column.column}:${column.tableName}", column.header, detail, formulaRef, queryText, score)
            }
            sheet.tables.forEach { table ->
                val ref = rangeRef(table.c1, table.r1, table.c2, table.r2)
                addReference(suggestions, FormulaSuggestionKind.TABLE, "table:${sheet.index}:${table.name}", table.name.ifBlank { ref }, "${sheet.name} · $ref", qualify(sheet, currentSheetIndex, ref), queryText, 640 + boost)
            }
            if (sheet.usedR2 >= sheet.usedR1 && sheet.usedC2 >= sheet.usedC1) {
                val ref = rangeRef(sheet.usedC1, sheet.usedR1, sheet.usedC2, sheet.usedR2)
                addReference(suggestions, FormulaSuggestionKind.RANGE, "used:${sheet.index}", if (language == "vi") "Vùng dữ liệu" else "Used range", "${sheet.name} · $ref", qualify(sheet, currentSheetIndex, ref), queryText, 500 + boost)
            }
        }
        workbook.names.forEach { name ->
            if (name.localSheetId < 0 || name.localSheetId == currentSheetIndex) {
                addReference(suggestions, FormulaSuggestionKind.NAMED_RANGE, "name:${name.localSheetId}:${name.name}", name.name, name.formula.removePrefix("="), name.name, queryText, 660 + boost)
            }
        }
        // Other sheets are listed only when no sheet prefix has been typed yet.
        if (analysis.qualifiedSheet == null) workbook.sheets.forEach { target ->
            if (target.index != currentSheetIndex) addReference(suggestions, FormulaSuggestionKind.SHEET, "sheet:${target.index}", target.name, if (language == "vi") "Trang tính" else "Sheet", quoteSheet(target.name), queryText, 430 + boost)
        }
        // For duplicate ids, the first suggestion added is the one kept.
        val unique = suggestions.distinctBy { it.id }
        // Equal scores are ordered by title, which keeps the list stable between calls.
        val top = unique.sortedWith(compareByDescending<FormulaSuggestion> { it.score }.thenBy { it.title }).take(limit)
        val signature = analysis.currentFunction?.let { FormulaFunctionCatalog.find(it) }
            ?.let { "${it.signature}  ·  ${argumentLabel(it, analysis.argumentIndex)}" }
        return FormulaSuggestionResult(analysis, top, signature)
    }

    fun accept(text: String, cursor: Int, suggestion: FormulaSuggestion): FormulaEdit {
        val analysis = analyze(text, cursor)
        if (!analysis.isFormula) return FormulaEdit(text, cursor.coerceIn(0, text.length))
        val start = if (suggestion.kind == FormulaSuggestionKind.FUNCTION) analysis.identifierStart else analysis.tokenStart
        // The replaced span always reaches at least the cursor.
        val end = maxOf(analysis.tokenEnd, analysis.cursor)
        // Functions insert "NAME()" in place of the identifier, while other kinds insert their
        // prepared reference text.
        val replacement = if (suggestion.kind == FormulaSuggestionKind.FUNCTION) requireNotNull(suggestion.function).name + "()" else suggestion.insertion
        val result = text.replaceRange(start, end, replacement)
        // Functions taking arguments leave the cursor between the parentheses.
        val newCursor = if ((suggestion.function?.maxArgs ?: 0) > 0) start + replacement.length - 1 else start + replacement.length
        return FormulaEdit(result, newCursor)
    }

    fun replaceReference(text: String, cursor: Int, reference: String): FormulaEdit {
        val analysis = analyze(text, cursor)
        if (!analysis.isFormula) return FormulaEdit(text, cursor.coerceIn(0, text.length))
        // The whole reference token is swapped out and the cursor lands right after the new
        // reference.
        val result = text.replaceRange(analysis.tokenStart, analysis.tokenEnd, reference)
        return FormulaEdit(result, analysis.tokenStart + reference.length)
    }

    private fun addReference(output: MutableList<FormulaSuggestion>, kind: FormulaSuggestionKind, id: String, title: String, description: String, insertion: String, query: String, bonus: Int) {
        // The title, description and insertion are matched as one space-joined string, so a query
        // can also hit the start of a description word.
        val score = matchScore(query, "$title $description $insertion")
        if (score >= 0) output += FormulaSuggestion(id, kind, title, description, insertion, score + bonus)
    }

    private fun matchScore(query: String, value: String): Int {
        // Ties at 80 for an empty query leave the ranking to each caller's bonus.
        if (query.isEmpty()) return 80
        val upper = value.uppercase()
        if (upper == query) return 1000
        // For example, query "SU" against "SUM" scores 760 - 1 = 759; longer names lose up to 120
        // points.
        if (upper.startsWith(query)) return 760 - minOf(120, upper.length - query.length)
        val word = upper.indexOf(" $query")
        // A match at the start of any later word scores lower the further into the string it
        // begins.
        if (word >= 0) return 620 - minOf(120, word)
        val contains = upper.indexOf(query)
        // A match anywhere inside the string scores less still, again losing points with distance.
        if (contains >= 0) return 430 - minOf(180, contains)
        // Fall back to an in-order subsequence match.
        var position = 0
        for (ch in upper) {
            // The query is already uppercase from analyze, so "SMI" matches "SUMIF" in order and
            // scores 180.
            if (position < query.length && ch == query[position]) position++
        }
        return if (position == query.length) 180 else -1
    }

    private fun localizedDescription(spec: FormulaFunctionSpec): String = if (language == "vi") spec.descriptionVi else spec.descriptionEn

    /**
     * The label is 1-based, so argument index 0 reads "Argument 1".
     */
    private fun argumentLabel(spec: FormulaFunctionSpec, argument: Int): String {
        val prefix = if (language == "vi") "Đối số " else "Argument "
        return "$prefix${argument + 1}"
    }

    /**
     * A reference is prefixed with a sheet only when it points to a sheet other than the current
     * one.
     */
    private fun qualify(source: FormulaSheetSource, currentSheetIndex: Int, localReference: String): String = if (source.index == currentSheetIndex) localReference else "${quoteSheet(source.name)}$localReference"

    /**
     * Names are always quoted and inner quotes doubled, so "It's" becomes "'It''s'!".
     */
    private fun quoteSheet(name: String): String = "'${name.replace("'", "''")}'!"

    private fun rangeRef(c1: Int, r1: Int, c2: Int, r2: Int): String {
        // Negative coordinates clamp to 0, and the end never goes before the start, so a reversed
        // range collapses; equal ends give a single cell with no ':'.
        val start = sheetRefA1(r1.coerceAtLeast(0), c1.coerceAtLeast(0))
        val end = sheetRefA1(r2.coerceAtLeast(r1), c2.coerceAtLeast(c1))
        return if (start == end) start else "$start:$end"
    }

    private fun isIdentifier(c: Char): Boolean = c.isLetterOrDigit() || c == '_' || c == '.'

    private fun isReferenceToken(c: Char): Boolean = c.isLetterOrDigit() || c == '_' || c == '.' || c == '$' || c == ':' || c == '!' || c == '\''

    private companion object {
        /**
         * Matches a quoted or bare sheet name, then '!', then the partial reference at the end of
         * the text before the cursor.
         */
        val SHEET_QUALIFIER = Regex("(?:'((?:[^']|'')+)'|([A-Za-z_][A-Za-z0-9_.]*))!([A-Za-z$0-9:]*)$")
        /**
         * These are the calls for which numeric columns get the higher score in suggest.
         */
        val AGGREGATE_FUNCTIONS = setOf("SUM", "AVERAGE", "MIN", "MAX", "COUNT", "COUNTA", "MEDIAN", "SUMIF", "SUMIFS", "AVERAGEIF", "AVERAGEIFS", "COUNTIF", "COUNTIFS")
    }
}
