/*
 * Turns a writer document's search chunks into an exchange plan. Chunks are sorted by their base
 * position and split into segments, and segments without letters are dropped. Each kept segment
 * gets a binding with a content hash and a derived ID, and the request mirrors those bindings so
 * WriterDocumentExchangePlan can later check the response against them.
 */
package com.sysafen.ezteditor.feature.smartactions

import com.sysafen.ezteditor.core.engine.WriterSearchChunk

object WriterDocumentJsonExtractor {
    private val CHUNK_ORDER = compareBy<WriterSearchChunk> { it.base.area }
        .thenBy { it.base.fnId }
        .thenBy { it.base.top }
        .thenBy { it.base.row }
        .thenBy { it.base.col }
        .thenBy { it.base.inner }
        .thenBy { it.base.off }

    /** Sort keys of a chunk's base position, in [CHUNK_ORDER]'s order. */
    fun sortKeyArea(chunk: WriterSearchChunk): Int = chunk.base.area

    fun sortKeyFnId(chunk: WriterSearchChunk): Int = chunk.base.fnId

    fun sortKeyTop(chunk: WriterSearchChunk): Int = chunk.base.top

    fun sortKeyRow(chunk: WriterSearchChunk): Int = chunk.base.row

    fun sortKeyCol(chunk: WriterSearchChunk): Int = chunk.base.col

    fun sortKeyInner(chunk: WriterSearchChunk): Int = chunk.base.inner

    fun sortKeyOff(chunk: WriterSearchChunk): Int = chunk.base.off

    fun extract(
        chunks: List<WriterSearchChunk>,
        operation: DocumentTextOperation,
        documentId: String,
        revision: Long,
        sourceLanguage: String,
        targetLanguage: String = "",
        jobId: String,
    ): WriterDocumentExchangePlan {
        require(documentId.isNotBlank()) { "documentId is required" }
        require(jobId.isNotBlank()) { "jobId is required" }
        // Only translation needs a target language; other operations may leave it blank.
        require(operation != DocumentTextOperation.TRANSLATE || targetLanguage.isNotBlank()) {
            "targetLanguage is required for translation"
        }

        // Only segments containing at least one letter are sent for processing.
        val positioned = chunks
            .sortedWith(CHUNK_ORDER)
            .flatMap { chunk ->
                TranslationSegments.split(chunk.text)
                    .filter { piece -> piece.text.any { it.isLetter() } }
                    .map { piece -> chunk.base to piece }
            }
        // Thrown when chunks is empty or no piece has a letter, for example text made only of
        // numbers and punctuation.
        if (positioned.isEmpty()) {
            throw IllegalArgumentException("No processable document text was found")
        }

        // localIndex counts segments across the whole sorted document, not per chunk, so the third
        // kept segment has index 2 even if it starts a new chunk.
        val bindings = positioned.mapIndexed { localIndex, (position, segment) ->
            val sourceHash = ExchangeHash.sha256(segment.text)
            // The identity adds the chunk offset to the segment's start byte and ends with the
            // source hash, so the same text at another position or in another job gets a different
            // ID. The ID keeps only the first 24 characters of the hash of this string.
            val identity = "$jobId|$localIndex|${position.area}|${position.fnId}|" +
                "${position.top}|${position.row}|${position.col}|${position.inner}|" +
                "${segment.startByte + position.off}|$sourceHash"
            WriterSegmentBinding(
                "seg_${ExchangeHash.sha256(identity).take(24)}",
                localIndex,
                position,
                segment.startByte,
                segment.endByte,
                sourceHash,
                segment.text,
            )
        }

        val request = DocumentTextRequest(
            jobId,
            operation,
            documentId,
            revision,
            sourceLanguage,
            targetLanguage,
            bindings.map { binding ->
                DocumentTextSegment(
                    binding.id,
                    binding.sourceHash,
                    binding.sourceText,
                )
            },
        )
        return WriterDocumentExchangePlan(request, bindings)
    }
}
