/*
 * Joins search chunks into one text capped at 64K characters, each chunk tagged with its 1-based
 * sheet, row and column, and counts repeated chunk texts.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetSearchChunk

internal fun smartDocumentContextOf(chunks: List<SheetSearchChunk>): Pair<String, Int> {
    val maxChars = 64 * 1024
    val sb = StringBuilder()
    for (chunk in chunks) {
        if (sb.length >= maxChars) break
        if (sb.isNotEmpty()) sb.append('\n')
        val cell = "[${chunk.sheet + 1}:${chunk.row + 1},${chunk.col + 1}] "
        // Each piece is cut to the space left, so the text never grows past maxChars.
        sb.append(cell.take(maxChars - sb.length))
        if (sb.length < maxChars) sb.append(chunk.text.take(maxChars - sb.length))
    }
    val text = sb.toString()
    // This counts over all chunks, even those cut off above: "Abc", " abc" and "ABC" normalise
    // alike, so they add 2.
    val duplicates = chunks
        .asSequence()
        .map(::chunkText)
        .filter(::isLongEnough)
        .groupingBy { it }
        .eachCount()
        .values
        .sumOf { (it - 1).coerceAtLeast(0) }
    return Pair(text, duplicates)
}

internal fun chunkText(chunk: SheetSearchChunk): String =
    chunk.text.trim().lowercase()

/** Whether a normalised cell text is long enough (over 2 chars) to count as a duplicate. */
internal fun isLongEnough(text: String): Boolean = text.length > 2
