package com.sysafen.ezteditor.core.engine

/**
 * Find and replace over the text the engines hand out in search snapshots.
 *
 * Matching is literal; [wholeWord] keeps only matches not touching a letter, digit or '_' on
 * either side. At most [MAX_MATCHES] matches are returned, and callers treat reaching it as
 * "more results exist".
 */
object DocumentSearch {
    const val MAX_MATCHES = 20_000
    private const val PREVIEW_RADIUS = 24

    /** Every non-overlapping occurrence of [query] in [text], left to right. */
    fun occurrences(text: String, query: String, matchCase: Boolean, wholeWord: Boolean): List<TextOccurrence> {
        if (query.isEmpty() || text.length < query.length) return emptyList()
        val out = ArrayList<TextOccurrence>()
        var from = 0
        while (out.size < MAX_MATCHES) {
            val at = text.indexOf(query, from, ignoreCase = !matchCase)
            if (at < 0) break
            val end = at + query.length
            if (!wholeWord || (isBoundary(text, at - 1) && isBoundary(text, end))) {
                out.add(TextOccurrence(at, end))
                from = end
            } else {
                from = at + 1
            }
        }
        return out
    }

    /**
     * [text] with each occurrence replaced by [replacement]; [occurrences] must be sorted and not
     * overlap, as [occurrences] returns them. Example: "a-a" with both "a" replaced by "bb" gives
     * "bb-bb".
     */
    fun replaceOccurrences(text: String, occurrences: List<TextOccurrence>, replacement: String): String {
        val sb = StringBuilder(text.length)
        var last = 0
        for (o in occurrences) {
            sb.append(text, last, o.start).append(replacement)
            last = o.end
        }
        return sb.append(text, last, text.length).toString()
    }

    /** Matches in a Word document; positions count UTF-8 bytes from each chunk's base, as the engine does. */
    fun writerMatches(chunks: List<WriterSearchChunk>, query: String, matchCase: Boolean, wholeWord: Boolean): List<WriterSearchMatch> {
        val out = ArrayList<WriterSearchMatch>()
        for (chunk in chunks) {
            for (o in occurrences(chunk.text, query, matchCase, wholeWord)) {
                if (out.size >= MAX_MATCHES) return out
                val startOff = chunk.base.off + utf8Length(chunk.text, 0, o.start)
                val endOff = startOff + utf8Length(chunk.text, o.start, o.end)
                out.add(
                    WriterSearchMatch(
                        chunk.base.copy(off = startOff),
                        chunk.base.copy(off = endOff),
                        preview(chunk.text, o),
                    ),
                )
            }
        }
        return out
    }

    fun sheetMatches(chunks: List<SheetSearchChunk>, query: String, matchCase: Boolean, wholeWord: Boolean): List<SheetSearchMatch> {
        val out = ArrayList<SheetSearchMatch>()
        for (chunk in chunks) {
            for (o in occurrences(chunk.text, query, matchCase, wholeWord)) {
                if (out.size >= MAX_MATCHES) return out
                out.add(SheetSearchMatch(chunk.sheet, chunk.row, chunk.col, o.start, o.end, preview(chunk.text, o)))
            }
        }
        return out
    }

    fun slideMatches(chunks: List<SlideSearchChunk>, query: String, matchCase: Boolean, wholeWord: Boolean): List<SlideSearchMatch> {
        val out = ArrayList<SlideSearchMatch>()
        for (chunk in chunks) {
            for (o in occurrences(chunk.text, query, matchCase, wholeWord)) {
                if (out.size >= MAX_MATCHES) return out
                out.add(SlideSearchMatch(chunk.slide, chunk.shapeId, o.start, o.end, preview(chunk.text, o)))
            }
        }
        return out
    }

    private fun isBoundary(text: String, index: Int): Boolean =
        index < 0 || index >= text.length || !(text[index].isLetterOrDigit() || text[index] == '_')

    /** The match with up to [PREVIEW_RADIUS] characters each side, on one line. */
    private fun preview(text: String, o: TextOccurrence): String {
        val from = (o.start - PREVIEW_RADIUS).coerceAtLeast(0)
        val to = (o.end + PREVIEW_RADIUS).coerceAtMost(text.length)
        val core = text.substring(from, to).replace('\n', ' ').replace('\r', ' ').trim()
        return (if (from > 0) "…" else "") + core + (if (to < text.length) "…" else "")
    }

    private fun utf8Length(text: String, from: Int, to: Int): Int =
        text.substring(from, to).toByteArray(Charsets.UTF_8).size
}
