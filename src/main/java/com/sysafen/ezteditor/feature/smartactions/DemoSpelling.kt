/*
 * Proofreads text against a fixed list of common misspellings. check finds whole-word,
 * case-insensitive hits for every rule and keeps a non-overlapping set in position order. It then
 * rebuilds the text with replacements that follow the case of the word they replace. Each
 * replacement is reported as a DocumentSpellingIssue whose offsets are UTF-8 byte positions in the
 * original source.
 */
package com.sysafen.ezteditor.feature.smartactions

internal object DemoSpelling {
    private val rules = listOf(
        Rule("teh", "the", "Possible spelling mistake: 'teh'."),
        Rule("recieve", "receive", "Use 'receive' instead of 'recieve'."),
        Rule("adress", "address", "Use 'address' instead of 'adress'."),
        Rule("documment", "document", "Use 'document' instead of 'documment'."),
        Rule("langauge", "language", "Use 'language' instead of 'langauge'.")
    )

    /**
     * Issue ids are numbered from 1 in text order after overlap removal, e.g. "s1_issue_1". With
     * no hits, the source is returned unchanged with an empty list.
     */
    fun check(segmentId: String, source: String): DemoProofreadResult {
        // Collect all rule hits, ordered by position; overlapping hits after the first are dropped.
        val matches = rules.flatMap { rule ->
            Regex("\\b${Regex.escape(rule.wrong)}\\b", RegexOption.IGNORE_CASE)
                .findAll(source)
                .map { createMatch(rule, it) }
                .toList()
        }.sortedBy { it.start }.fold(mutableListOf<Match>()) { acc, match ->
                val last = acc.lastOrNull()
                // Because the hits are sorted by start, a hit is kept only if it begins at or
                // after the end of the last kept one. For example, hits [0,5) and [3,8) keep only
                // the first, while [0,5) and [5,9) keep both. For hits with equal starts, the
                // stable sort leaves the earlier rule first.
                if (last == null || last.end <= match.start) acc.add(match)
                acc
            }
        if (matches.isEmpty()) return DemoProofreadResult(source, emptyList())

        val output = StringBuilder(source.length)
        val issues = ArrayList<DocumentSpellingIssue>(matches.size)
        var cursor = 0
        // cursor marks how much of the source has been copied. Each hit appends the untouched gap
        // before it and then its replacement. Byte offsets come from the source's prefixes, so in
        // "é teh" the hit at char 2 gets startByte 3.
        matches.forEachIndexed { index, match ->
            output.append(source, cursor, match.start)
            val replacement = preserveCase(match.original, match.rule.right)
            output.append(replacement)
            // Issue offsets are expressed in UTF-8 bytes.
            issues += DocumentSpellingIssue(
                id = "${segmentId}_issue_${index + 1}",
                startByte = TranslationSegments.utf8Length(source.substring(0, match.start)),
                endByte = TranslationSegments.utf8Length(source.substring(0, match.end)),
                original = match.original,
                replacement = replacement,
                message = match.rule.message
            )
            cursor = match.end
        }
        // Copies whatever follows the last hit.
        output.append(source, cursor, source.length)
        return DemoProofreadResult(output.toString(), issues)
    }

    /**
     * Returns "THE" for "TEH", "The" for "Teh", and the plain lowercase replacement for mixed
     * forms such as "tEH".
     */
    private fun preserveCase(original: String, replacement: String): String = when {
        original.all { it.isUpperCase() } -> replacement.uppercase()
        original.firstOrNull()?.isUpperCase() == true ->
            replacement.replaceFirstChar { it.uppercaseChar() }
        else -> replacement
    }

    /** [rule]'s hit [match] in the source: its span and the text it covers. */
    @JvmStatic
    fun createMatch(rule: Rule, match: MatchResult): Match = Match(match.range.first, match.range.last + 1, rule, match.value)

    /**
     * wrong is regex-escaped and wrapped in \b, so it matches only as a whole word.
     */
    data class Rule(val wrong: String, val right: String, val message: String)
    data class Match(
        val start: Int,
        val end: Int,
        val rule: Rule,
        val original: String
    )
}
