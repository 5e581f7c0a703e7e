/*
 * Splits text into protected technical runs and the prose around them. A fixed list of regular
 * expressions finds the runs, and their hits are merged into ranges that do not overlap. segments
 * is the base: languageSample and isTechnicalOnly read its output, and the small helpers look at
 * single segments. exactLocalTranslation stands apart as a fixed English-to-Vietnamese phrase
 * lookup.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.util.Locale

/**
 * Keeps translation focused on document prose. Technical runs such as URLs,
 * e-mail addresses, colors, formulas, identifiers, measurements and paths are
 * marked as protected.
 */
internal object TranslationTextPolicy {
    /**
     * List order matters, because segments uses each pattern's index. The first two patterns, URL
     * and e-mail, have their trailing punctuation trimmed.
     */
    private val protectedPatterns =
        listOf(
            Regex("(?:https?://|www\\.)[^\\s]+", RegexOption.IGNORE_CASE),
            Regex("\\b[\\w.+-]+@[\\w.-]+\\.[A-Za-z]{2,}\\b"),
            Regex("(?<![\\p{L}\\p{N}_])#[0-9A-Fa-f]{3,8}\\b"),
            Regex("(?<![\\p{L}\\p{N}_])=[A-Za-z][A-Za-z0-9_.]*(?:\\([^)\\r\\n]*\\)|[^\\s,;!?]*)"),
            Regex(
                "\\b(?:[a-z][A-Za-z0-9]*[A-Z][A-Za-z0-9]*|" +
                    "[A-Za-z]+\\d+[A-Za-z0-9]*|" +
                    "[A-Z]{2,}(?:[-_][A-Z0-9]+)*|" +
                    "\\d+(?:\\.\\d+)?(?:pt|px|dp|sp|cm|mm|in|%)|" +
                    "[A-Za-z0-9]+(?:[_./\\\\:-][A-Za-z0-9]+)+)\\b",
            ),
        )

    private val naturalWord = Regex("\\p{L}[\\p{L}\\p{M}'’-]*")

    private val EN_VI_OFFICE_GLOSSARY =
        mapOf(
            "feature" to "Tính năng",
            "status" to "Trạng thái",
            "document privacy" to "Quyền riêng tư của tài liệu",
            "offline translation" to "Dịch ngoại tuyến",
            "ready for testing" to "Sẵn sàng kiểm thử",
            "no text is uploaded" to "Không có nội dung nào được tải lên",
            "mobile view" to "Chế độ xem di động",
            "preserve layout" to "Giữ nguyên bố cục",
            "smart actions" to "Tác vụ thông minh",
        )

    private const val SENTENCE_PUNCTUATION = ".,;!?"

    fun segments(text: String): List<TranslationTextSegment> {
        if (text.isEmpty()) return emptyList()
        // Each match becomes a range whose last index is inclusive. Hits from all patterns are
        // pooled and may overlap.
        val matches = protectedPatterns
            .flatMapIndexed { priority, pattern ->
                pattern.findAll(text)
                    .map { match ->
                        // URLs and e-mail addresses drop trailing sentence punctuation.
                        val end =
                            if (priority <= 1) {
                                trimTrailingSentencePunctuation(text, match.range.last + 1)
                            } else {
                                match.range.last + 1
                            }
                        match.range.first until end
                    }
                    .filter { !it.isEmpty() }
                    .toList()
            }

        val merged = mutableListOf<IntRange>()
        for (range in matches.sortedBy { it.first }) {
            val previous = merged.lastOrNull()
            // Ranges are sorted by start and merge when they overlap or touch, so 0..4 followed by
            // 5..7 becomes 0..7. A range that lies inside the previous one is dropped.
            if (previous == null || range.first > previous.last + 1) {
                merged += range
            } else if (range.last > previous.last) {
                merged[merged.lastIndex] = previous.first..range.last
            }
        }

        // When nothing matches, the whole text stays as one prose segment.
        if (merged.isEmpty()) return listOf(TranslationTextSegment(text, false))
        val result = mutableListOf<TranslationTextSegment>()
        var cursor = 0
        for (range in merged) {
            if (cursor < range.first) {
                result += TranslationTextSegment(text.substring(cursor, range.first), false)
            }
            // cursor is exclusive, one past the protected run, so segments alternate and together
            // rebuild the text exactly.
            cursor = range.last + 1
            result += TranslationTextSegment(text.substring(range.first, cursor), true)
        }
        if (cursor < text.length) {
            result += TranslationTextSegment(text.substring(cursor), false)
        }
        return result
    }

    /** A match range is kept only when it covers at least one character. */
    fun isNonEmptyRange(range: IntRange): Boolean = !range.isEmpty()

    /** A protected run becomes one space, so the words around it do not fuse; prose stays as is. */
    fun toSampleText(segment: TranslationTextSegment): String = if (segment.protected) " " else segment.text

    fun isProtectedSegment(segment: TranslationTextSegment): Boolean = segment.protected

    /** The natural words of [segment]'s text, letters with marks, apostrophes and hyphens. */
    fun naturalWordsOf(segment: TranslationTextSegment): Sequence<String> =
        naturalWord.findAll(segment.text).map(MatchResult::value)

    /** Natural-language sample of [text], with protected technical runs removed. */
    fun languageSample(text: String): String {
        // Protected runs become spaces. Then anything other than letters, marks, whitespace,
        // apostrophes and hyphens becomes a space, and runs of whitespace collapse to one.
        val sample =
            segments(text)
                .joinToString(separator = "") { if (it.protected) " " else it.text }
                .replace(Regex("[^\\p{L}\\p{M}\\s'’\\-]+"), " ")
                .replace(Regex("\\s+"), " ")
                .trim()
        return sample
    }

    /** True when [text] is mostly protected technical content with few natural words. */
    fun isTechnicalOnly(text: String): Boolean {
        val segments = segments(text)
        val visibleLength = text.count { !it.isWhitespace() }
        // Empty or all-whitespace text counts as technical.
        if (visibleLength == 0) return true
        val protectedLength =
            segments
                .filter { it.protected }
                .sumOf { segment -> segment.text.count { !it.isWhitespace() } }
        val naturalWords = segments.asSequence()
            .filterNot { it.protected }
            .flatMap { segment -> naturalWord.findAll(segment.text).map(MatchResult::value) }
        // Single-letter words are not counted.
        val naturalWordCount = naturalWords.count { it.length >= 2 }
        // This is the integer form of "at least 55 percent protected". For example, 11 protected
        // of 20 visible characters gives 1100 >= 1100, which is true, but four or more natural
        // words still make the text count as prose.
        return protectedLength * 100 >= visibleLength * 55 && naturalWordCount < 4
    }

    /** English→Vietnamese glossary lookup for common Office phrases, keeping surrounding whitespace. */
    fun exactLocalTranslation(
        sourceLanguage: String,
        targetLanguage: String,
        source: String,
    ): String? {
        // Only the exact tags "en" and "vi" use the glossary; any other pair gets null.
        if (sourceLanguage != "en" || targetLanguage != "vi") return null
        val start = source.indexOfFirst { !it.isWhitespace() }
        // When the source has no non-whitespace character, it comes back unchanged.
        if (start < 0) return source
        val end = source.indexOfLast { !it.isWhitespace() }
        // The trimmed phrase must match a key as a whole after lowercasing. So "  Status\n" yields
        // "  Trạng thái\n", while "Status bar" gives null.
        val sourcePhrase = source.substring(start, end + 1).lowercase(Locale.ROOT)
        val translatedPhrase = EN_VI_OFFICE_GLOSSARY[sourcePhrase] ?: return null
        return source.substring(0, start) + translatedPhrase + source.substring(end + 1)
    }

    private fun trimTrailingSentencePunctuation(text: String, end: Int): Int {
        var trimmedEnd = end
        // Steps back over any run of . , ; ! ? before end. The length guard stops an end past the
        // text from indexing out of range.
        while (
            trimmedEnd > 0 &&
            trimmedEnd <= text.length &&
            text[trimmedEnd - 1] in SENTENCE_PUNCTUATION
        ) {
            trimmedEnd -= 1
        }
        return trimmedEnd
    }
}
