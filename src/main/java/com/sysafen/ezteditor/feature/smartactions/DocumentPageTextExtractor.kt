/*
 * Turns a document's bytes into plain text split into numbered pages for AI features. It opens an
 * engine session for the document's family and groups that session's search chunks by page, slide
 * or sheet. Writer text is cut into bounded pieces and laid out in paged mode, and each piece goes
 * to the page where its rectangle's y coordinate falls. Sheets and slides group chunks by a
 * zero-based index, so unit N becomes page N. PDF and image documents use the stored text sample
 * as a single page, and every session is closed in a finally block.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.SlidesSession
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

object DocumentPageTextExtractor {
    /**
     * Time in milliseconds that each composeMore call may spend while the writer layout is still
     * partial.
     */
    private const val COMPOSE_BUDGET_MS = 24
    private const val PAGED_LAYOUT_MODE = 0
    private const val MIN_PAGE_MAPPING_CHARS = 128
    private const val MAX_PAGE_MAPPING_CHARS = 512

    /**
     * Fails with IllegalArgumentException when no page holds a letter or digit, so a document of
     * only spaces and punctuation is rejected even if pages exist.
     */
    suspend fun extract(
        context: Context,
        document: SmartDocumentContext,
        snapshot: SmartDocumentSnapshot,
        bytes: ByteArray,
    ): AiTextDocument = withContext(Dispatchers.IO) {
        val extracted = when (document.family) {
            SmartDocumentFamily.WRITER ->
                extractWriter(context.applicationContext, snapshot, bytes, document.pageCount).document
            SmartDocumentFamily.SLIDES ->
                extractSlides(
                    context = context.applicationContext,
                    snapshot = snapshot,
                    bytes = bytes,
                    unitCount = maxOf(document.slideCount, document.pageCount),
                )
            SmartDocumentFamily.SHEET ->
                extractSheets(context.applicationContext, snapshot, bytes, document.sheetCount)
            SmartDocumentFamily.PDF,
            SmartDocumentFamily.IMAGE,
            -> AiTextDocument(listOf(AiTextPage(pageNumber = 1, text = DocumentChatContentStore.normalize(document.textSample))))
        }
        if (extracted.pages.any { page -> page.text.any { it.isLetterOrDigit() } }) {
            extracted
        } else {
            throw IllegalArgumentException("No extractable document text is available.")
        }
    }

    internal suspend fun extractWriter(
        context: Context,
        snapshot: SmartDocumentSnapshot,
        bytes: ByteArray,
        minimumPages: Int,
    ): WriterPagedText {
        // An open failure surfaces the engine's last error message when it is not blank.
        val session = EditorSession.open(
            context = context,
            bytes = bytes,
            name = snapshot.displayName,
        ) ?: throw IllegalStateException(EditorSession.lastError().ifBlank { "Cannot extract document text." })
        return try {
            // The finally block closes the session on success, exception or cancellation.
            extractWriter(session, minimumPages)
        } finally {
            session.close()
        }
    }

    internal suspend fun extractWriter(
        session: EditorSession,
        minimumPages: Int,
    ): WriterPagedText {
        val sourceChunks = session.searchChunks()
        // With no chunks there is no text, so this fails before any layout work is done.
        if (sourceChunks.isEmpty()) {
            throw IllegalArgumentException("No extractable document text is available.")
        }
        // Long chunks are split so that a paragraph running across a page break can be assigned to
        // more than one page.
        val chunks = sourceChunks.flatMap(::pageMappingChunks)
        var layout = session.relayout(PAGED_LAYOUT_MODE, 0f)
        // Paged layout may return partial. Composing continues until the layout is complete or
        // composeMore reports it could not finish, and layoutInfo is re-read after each step.
        // ensureActive lets cancellation stop the loop.
        while (layout.partial) {
            coroutineContext.ensureActive()
            val completed = session.composeMore(COMPOSE_BUDGET_MS)
            layout = session.layoutInfo.value
            if (!completed) break
        }
        // The result always has at least one page and at least minimumPages. For example,
        // minimumPages 3 with a layout of 2 gives 3 pages, and the third may be empty.
        val pageCount = max(1, maxOf(minimumPages, layout.totalPages))
        val ranges = chunks.map { chunk ->
            val start = chunk.base
            // The offset counts UTF-8 bytes, not characters. For example, "héllo" is 5 characters
            // but adds 6 to off.
            val end = start.copy(off = start.off + chunk.text.toByteArray(Charsets.UTF_8).size)
            Pair(start, end)
        }
        val rects = session.rangeRects(ranges)
        var lastPage = 1
        val assigned = chunks.mapIndexed { index, chunk ->
            val y = rects.getOrNull(index)?.getOrNull(1)
            if (y != null && y.isFinite()) {
                lastPage = layout.pageIndexAt(y) + 1
            }
            lastPage = lastPage.coerceIn(1, pageCount)
            WriterPageChunk(lastPage, chunk)
        }
        // A page with no assigned chunks gets empty text. structuredCharacterCount is measured on
        // the untrimmed chunk text.
        val pages = (1..pageCount).map { page ->
            val pageChunks = assigned.asSequence()
                .filter { it.pageNumber == page }
                .map(WriterPageChunk::chunk)
                .toList()
            val text = pageChunks.asSequence()
                .map { chunk -> chunk.text.trim() }
                .filter(String::isNotBlank)
                .joinToString(separator = "\n")
            AiTextPage(
                pageNumber = page,
                text = text,
                structuredCharacterCount = pageChunks.sumOf { chunk -> AiTextLimitPolicy.characterCount(chunk.text) },
            )
        }
        // The per-chunk page assignments are returned alongside the pages.
        return WriterPagedText(AiTextDocument(pages), assigned)
    }

    // Splits a chunk into pieces of at most MAX_PAGE_MAPPING_CHARS characters, keeping byte offsets in sync.
    private fun pageMappingChunks(
        chunk: com.sysafen.ezteditor.core.engine.WriterSearchChunk,
    ): List<com.sysafen.ezteditor.core.engine.WriterSearchChunk> {
        val result = mutableListOf<com.sysafen.ezteditor.core.engine.WriterSearchChunk>()
        // Each segment's startByte is relative to the chunk's base offset. Segments of up to 512
        // characters are kept whole.
        TranslationSegments.split(chunk.text).forEach { segment ->
            if (segment.text.length <= MAX_PAGE_MAPPING_CHARS) {
                result.add(
                    com.sysafen.ezteditor.core.engine.WriterSearchChunk(
                        base = chunk.base.copy(off = chunk.base.off + segment.startByte),
                        text = segment.text,
                    ),
                )
                return@forEach
            }
            var start = 0
            // byteOffset counts UTF-8 bytes from the segment start to the current piece. For
            // example, a 1200-character segment with no breaks yields pieces of 512, 512 and 176
            // characters.
            var byteOffset = 0
            while (start < segment.text.length) {
                var end = (start + MAX_PAGE_MAPPING_CHARS).coerceAtMost(segment.text.length)
                // Stepping back one position keeps a surrogate pair from being split across two
                // pieces.
                if (end < segment.text.length && Character.isHighSurrogate(segment.text[end - 1])) end--
                if (end < segment.text.length) {
                    val naturalBreak = naturalBreak(segment.text, start, end)
                    if (naturalBreak > start) end = naturalBreak
                }
                // This guarantees progress by taking at least one code point.
                if (end <= start) end = segment.text.offsetByCodePoints(start, 1)
                val text = segment.text.substring(start, end)
                result.add(
                    com.sysafen.ezteditor.core.engine.WriterSearchChunk(
                        base = chunk.base.copy(off = chunk.base.off + segment.startByte + byteOffset),
                        text = text,
                    ),
                )
                byteOffset += text.toByteArray(Charsets.UTF_8).size
                start = end
            }
        }
        return result
    }

    // Looks back from end for a line or sentence break, then for whitespace, no further than
    // MIN_PAGE_MAPPING_CHARS past start; falls back to end.
    private fun naturalBreak(text: String, start: Int, end: Int): Int {
        val minimum = (start + MIN_PAGE_MAPPING_CHARS).coerceAtMost(end)
        // For example, with start 0 and end 512, the scan runs from 512 down to 128, and a '.' at
        // index 299 gives a break at 300.
        for (i in end downTo minimum) {
            if (text[i - 1].let { it == '\n' || it == '\r' || it in ".!?;" }) return i
        }
        for (i in end downTo minimum) {
            if (text[i - 1].isWhitespace()) return i
        }
        return end
    }

    private suspend fun extractSheets(
        context: Context,
        snapshot: SmartDocumentSnapshot,
        bytes: ByteArray,
        minimumSheets: Int,
    ): AiTextDocument {
        val session = SheetSession.open(
            context = context,
            bytes = bytes,
            fileName = snapshot.displayName,
        ) ?: throw IllegalStateException("Cannot extract spreadsheet text.")
        return try {
            val chunks = session.searchChunks()
            // Sheet indexes are zero-based, so the highest index plus one gives the number of
            // sheets the chunks reach.
            val sheetCount = max(1, maxOf(minimumSheets, chunks.maxOfOrNull { it.sheet + 1 } ?: 0))
            val pages = (1..sheetCount).map { pageNumber ->
                AiTextPage(
                    pageNumber = pageNumber,
                    text = chunks.asSequence()
                        .filter { chunk -> chunk.sheet == pageNumber - 1 }
                        .sortedWith(compareBy({ chunk -> chunk.row }, { chunk -> chunk.col }))
                        .map { chunk -> chunk.text.trim() }
                        .filter(String::isNotBlank)
                        .joinToString(separator = "\n"),
                )
            }
            AiTextDocument(pages)
        } finally {
            session.close()
        }
    }

    private suspend fun extractSlides(
        context: Context,
        snapshot: SmartDocumentSnapshot,
        bytes: ByteArray,
        unitCount: Int,
    ): AiTextDocument {
        val session = SlidesSession.open(
            context = context,
            bytes = bytes,
            name = snapshot.displayName,
        ) ?: throw IllegalStateException("Cannot extract presentation text.")
        return try {
            val chunks = session.searchChunks()
            // Unlike sheets, slide chunks keep the engine's order within each slide.
            val slideCount = max(1, maxOf(unitCount, chunks.maxOfOrNull { it.slide + 1 } ?: 0))
            AiTextDocument(
                (1..slideCount).map { pageNumber ->
                    AiTextPage(
                        pageNumber = pageNumber,
                        text = chunks.asSequence()
                            .filter { chunk -> chunk.slide == pageNumber - 1 }
                            .map { chunk -> chunk.text.trim() }
                            .filter(String::isNotBlank)
                            .joinToString(separator = "\n"),
                    )
                },
            )
        } finally {
            session.close()
        }
    }

    /**
     * WRITER, PDF and IMAGE all fall through to "page".
     */
    fun unitName(family: SmartDocumentFamily): String = when (family) {
        SmartDocumentFamily.SHEET -> "sheet"
        SmartDocumentFamily.SLIDES -> "slide"
        else -> "page"
    }
}
