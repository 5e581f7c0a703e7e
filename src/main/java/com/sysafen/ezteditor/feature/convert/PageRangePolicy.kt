package com.sysafen.ezteditor.feature.convert

/**
 * Turns the "from" and "to" page fields of the conversion screen into the pages to convert.
 * Pages are typed 1-based; a blank field means the first or the last page.
 *
 * Example: "2" and "4" of a 10-page PDF give pages [1, 2, 3] (0-based), 3 selected;
 * "" and "" give all 10; "5" and "3" give [PageRangeError.START_AFTER_END].
 */
object PageRangePolicy {
    fun resolve(start: String, end: String, totalPages: Int): PageRangeResolution {
        val first = parse(start, default = 1) ?: return PageRangeResolution.Invalid(PageRangeError.NOT_A_NUMBER)
        val last = parse(end, default = totalPages) ?: return PageRangeResolution.Invalid(PageRangeError.NOT_A_NUMBER)
        if (first < 1 || last < 1) return PageRangeResolution.Invalid(PageRangeError.MUST_BE_POSITIVE)
        if (first > last) return PageRangeResolution.Invalid(PageRangeError.START_AFTER_END)
        if (last > totalPages) return PageRangeResolution.Invalid(PageRangeError.OUT_OF_RANGE)
        val pages = IntArray(last - first + 1) { first - 1 + it }
        return PageRangeResolution.Valid(pages, pages.size, first, last)
    }

    /** The number in [text], [default] when blank, null when it is not a whole number. */
    private fun parse(text: String, default: Int): Int? {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return default
        return trimmed.toIntOrNull()
    }
}
