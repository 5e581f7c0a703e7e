package com.sysafen.ezteditor.core.engine

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Decodes the engines' search snapshots: a run of little-endian records, each ending in a text
 * written as an int32 byte length followed by UTF-8.
 *
 * - Writer: a 21-byte [DocPosition] where the text starts, then the text.
 * - Slides: int32 slide, int32 shape id (-1 for notes), then the text.
 * - Sheets: int32 sheet, int32 row, int32 column, then the text.
 *
 * A truncated record at the end is dropped.
 */
object SearchSnapshotCodec {
    fun decodeWriter(bytes: ByteArray): List<WriterSearchChunk> = decode(bytes) { b ->
        if (b.remaining() < DocPosition.SIZE) return@decode null
        val pos = DocPosition.decode(bytes, b.position())
        b.position(b.position() + DocPosition.SIZE)
        readText(b)?.let { WriterSearchChunk(pos, it) }
    }

    fun decodeSlides(bytes: ByteArray): List<SlideSearchChunk> = decode(bytes) { b ->
        if (b.remaining() < 8) return@decode null
        val slide = b.int
        val shape = b.int
        readText(b)?.let { SlideSearchChunk(slide, shape, it) }
    }

    fun decodeSheets(bytes: ByteArray): List<SheetSearchChunk> = decode(bytes) { b ->
        if (b.remaining() < 12) return@decode null
        val sheet = b.int
        val row = b.int
        val col = b.int
        readText(b)?.let { SheetSearchChunk(sheet, row, col, it) }
    }

    private inline fun <T> decode(bytes: ByteArray, record: (ByteBuffer) -> T?): List<T> {
        val b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        val out = ArrayList<T>()
        while (b.hasRemaining()) {
            out.add(record(b) ?: break)
        }
        return out
    }

    private fun readText(b: ByteBuffer): String? {
        if (b.remaining() < 4) return null
        val length = b.int
        if (length < 0 || length > b.remaining()) return null
        val text = String(b.array(), b.arrayOffset() + b.position(), length, Charsets.UTF_8)
        b.position(b.position() + length)
        return text
    }
}
