/*
 * Holds a document's extracted pages with unique page numbers and measures them against the AI
 * character limit. selectedText joins non-blank pages as "[Page n]" blocks separated by blank
 * lines, and the counts here are taken over that joined text. recommendedRange takes pages from a
 * start page onward until the limit is passed.
 */
package com.sysafen.ezteditor.feature.smartactions

data class AiTextDocument(val pages: List<AiTextPage>) {
    init {
        require(pages.map { it.pageNumber }.distinct().size == pages.size) {
            "Extracted page numbers must be unique."
        }
    }

    val characterCount: Int get() = AiTextLimitPolicy.characterCount(selectedText())
    val exceedsLimit: Boolean get() = characterCount > AiTextLimitPolicy.MAX_CHARACTERS
    /**
     * Gaps are allowed: the highest page number sets pageCount, and missing pages count as 0 in
     * rawPageCharacterCounts.
     */
    val pageCount: Int get() = pages.maxOfOrNull(AiTextPage::pageNumber) ?: 0
    val rawPageCharacterCounts: IntArray get() = IntArray(pageCount) { index ->
        val pageNumber = index + 1
        pages.firstOrNull { it.pageNumber == pageNumber }?.structuredCharacterCount ?: 0
    }

    fun characterCount(range: AiPageRange): Int {
        requireRange(range)
        return AiTextLimitPolicy.characterCount(selectedText(range))
    }

    private fun requireRange(range: AiPageRange) {
        require(range.toPage <= pageCount) {
            "Page ${range.toPage} is outside this $pageCount-page document."
        }
    }

    fun recommendedRange(startPage: Int = 1): AiPageRange {
        require(pageCount > 0) { "The document has no pages." }
        val selectedStart = startPage.coerceIn(1, pageCount)
        var selectedEnd = selectedStart
        var previousEnd = selectedStart
        var count = 0
        var nonBlank = 0
        for (page in selectedStart..pageCount) {
            val text = pages.firstOrNull { it.pageNumber == page }?.text?.trim().orEmpty()
            // Mirrors selectedText: a non-blank page adds its header and trimmed text, plus 2 for
            // the separator once an earlier page has counted; blank pages add nothing.
            count += if (text.isBlank()) 0 else AiTextLimitPolicy.characterCount("[Page $page]\n$text") + if (nonBlank > 0) 2 else 0
            // With about 60,000 then 50,000 characters on pages 1 and 2, the overflow drops page 2
            // and the result is 1..1.
            if (count > AiTextLimitPolicy.MAX_CHARACTERS && page > selectedStart) {
                selectedEnd = previousEnd
                break
            }
            if (text.isNotBlank()) nonBlank += 1
            selectedEnd = page
            // Reached only when the start page alone is over the limit; that page is still
            // returned, so the range is never empty.
            if (count > AiTextLimitPolicy.MAX_CHARACTERS) break
            previousEnd = page
        }
        return AiPageRange(selectedStart, selectedEnd)
    }

    fun selectedText(range: AiPageRange? = null): String {
        range?.let(::requireRange)
        return pages.asSequence()
            .filter { range == null || range.contains(it.pageNumber) }
            .filter { it.text.isNotBlank() }
            .map { "[Page ${it.pageNumber}]\n${it.text.trim()}" }
            .joinToString("\n\n")
            .trim()
    }
}
