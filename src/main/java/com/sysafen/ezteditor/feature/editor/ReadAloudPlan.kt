package com.sysafen.ezteditor.feature.editor

/**
 * Pure chunking logic for [ReadAloudController]: no Android types.
 */
internal object ReadAloudPlan {
    /** Splits [paragraphs] into speakable chunks of at most [maxChars]. */
    fun build(paragraphs: List<String>, maxChars: Int): List<ReadAloudUnit> {
        // Throws IllegalArgumentException below 80. ReadAloudController never passes less.
        require(maxChars >= 80)
        val units = buildList {
            paragraphs.forEachIndexed { index, paragraph ->
                split(paragraph.trim(), maxChars).forEach { chunk ->
                    if (chunk.isNotBlank()) add(ReadAloudUnit(index, chunk))
                }
            }
        }
        return units
    }

    internal fun split(text: String, maxChars: Int): List<String> {
        if (text.isBlank()) return emptyList()
        if (text.length <= maxChars) return listOf(text)
        val parts = mutableListOf<String>()
        var cursor = 0
        while (cursor < text.length) {
            val hardEnd = (cursor + maxChars).coerceAtMost(text.length)
            // With maxChars 100 and cursor 0, the cut lands after the last boundary in characters
            // 51 to 100. Otherwise it falls at 100, or at 99 if that would split a surrogate pair.
            val end = if (hardEnd >= text.length) hardEnd else {
                // Never split inside a surrogate pair.
                val safe = if (hardEnd > cursor && text[hardEnd - 1].isHighSurrogate()) hardEnd - 1 else hardEnd
                // Only break at a boundary in the second half of the chunk.
                val window = cursor + maxChars / 2
                (safe downTo window + 1).firstOrNull { isBoundary(text[it - 1]) } ?: safe
            }
            parts += text.substring(cursor, end).trim()
            cursor = end
            // Skips whitespace so that the next chunk starts on text.
            while (cursor < text.length && text[cursor].isWhitespace()) cursor++
        }
        return parts.filter { it.isNotEmpty() }
    }

    private fun isBoundary(ch: Char): Boolean =
        ch.isWhitespace() || ch in charArrayOf('.', '!', '?', ';', ':', '。', '！', '？', '؛')
}
