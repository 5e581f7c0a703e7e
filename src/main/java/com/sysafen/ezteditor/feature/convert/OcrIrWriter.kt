package com.sysafen.ezteditor.feature.convert

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Layout IR v1 writer for OCR results.
 *
 * Line text is written as length-prefixed UTF-8.
 *
 * Layout (little-endian):
 *   int32 magic | int16 version=1 | int16 pageCount |
 *   per page: float32 wPt hPt; int16 blockCount;
 *     per block: float32 x0 y0 x1 y1; int16 lineCount;
 *       per line: float32 x0 y0 x1 y1; int32 utf8Len; utf-8 bytes
 */
object OcrIrWriter {
    private const val MAGIC = 0x52434F56 // bytes "VOCR" in little-endian order
    private const val VERSION = 1

    fun write(pages: List<OcrPage>): ByteArray {
        // Precompute UTF-8 byte arrays so we can size the buffer exactly.
        val encoded = pages.map { p -> p.blocks.map { b -> b.lines.map { l -> l.text.toByteArray(Charsets.UTF_8) } } }

        // An empty page list still yields the 8-byte header with pageCount 0.
        var size = 4 + 2 + 2            // magic + version + pageCount
        for (i in pages.indices) {
            val p = pages[i]
            size += 4 * 2 + 2                              // page w,h + blockCount
            for (j in p.blocks.indices) {
                size += 4 * 4 + 2                          // block rect + lineCount
                for (k in p.blocks[j].lines.indices) {
                    // Example: a line with text "Hi" adds 16 + 4 + 2 = 22 bytes.
                    size += 4 * 4 + 4 + encoded[i][j][k].size // line rect + len + utf8
                }
            }
        }

        // Size must match the writes below exactly: too small throws BufferOverflowException, too
        // large leaves trailing zero bytes in the result.
        val bb = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
        bb.putInt(MAGIC).putShort(VERSION.toShort()).putShort(pages.size.toShort())
        for (i in pages.indices) {
            val p = pages[i]
            bb.putFloat(p.wPt).putFloat(p.hPt).putShort(p.blocks.size.toShort())
            for (j in p.blocks.indices) {
                val b = p.blocks[j]
                bb.putFloat(b.x0).putFloat(b.y0).putFloat(b.x1).putFloat(b.y1)
                    .putShort(b.lines.size.toShort())
                for (k in b.lines.indices) {
                    val l = b.lines[k]
                    // The length prefix counts UTF-8 bytes, not characters: "é" gives 2.
                    val u = encoded[i][j][k]
                    bb.putFloat(l.x0).putFloat(l.y0).putFloat(l.x1).putFloat(l.y1)
                        .putInt(u.size).put(u)
                }
            }
        }
        return bb.array()
    }
}
