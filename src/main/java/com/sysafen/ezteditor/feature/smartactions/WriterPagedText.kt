/*
 * Holds an AI text document with its page-tagged chunks. chunksIn returns, in stored order, the
 * chunks whose page falls in the given range.
 */
package com.sysafen.ezteditor.feature.smartactions

import com.sysafen.ezteditor.core.engine.WriterSearchChunk

data class WriterPagedText(
    val document: AiTextDocument,
    val chunks: List<WriterPageChunk>,
) {
    fun chunksIn(range: AiPageRange): List<WriterSearchChunk> =
        chunks.asSequence().filter { it.pageNumber in range }.map { it.chunk }.toList()
}
