package com.sysafen.ezteditor.core.engine

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A blank-area tap result: the caret's [DocPosition] plus the empty paragraph's frame
 * ([rect] = x,y,w,h) so the overlay can place the caret at the empty paragraph.
 * [paragraphBreaks] is the number of empty paragraphs hit (>= 1).
 *
 * Binary layout (little-endian) after the 21-byte [DocPosition] block:
 * `paragraphBreaks:u32, x:f32, y:f32, w:f32, h:f32` = 20 bytes.
 */
data class BlankCaretTarget(
    val base: DocPosition,
    val paragraphBreaks: Int,
    val rect: FloatArray,
) {
    /**
     * Uses the array's content hash, so two rects holding the same four values hash alike.
     */
    override fun hashCode(): Int = 31 * (31 * base.hashCode() + paragraphBreaks) + rect.contentHashCode()

    override fun toString(): String =
        "BlankCaretTarget(base=$base, paragraphBreaks=$paragraphBreaks, rect=${rect.contentToString()})"

    companion object {
        /** Decodes the payload after the position block. `null` on a short buffer or a non-positive break count. */
        fun decode(bytes: ByteArray): BlankCaretTarget? {
            // Needs the 21-byte position block plus the 20-byte payload: 21 + 20 = 41.
            if (bytes.size < 41) return null
            val buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            val base = DocPosition.decode(bytes)
            // Skip past the position block so the payload reads start at byte 21.
            buf.position(21)
            val breaks = buf.int
            if (breaks <= 0) return null
            val rect = floatArrayOf(buf.float, buf.float, buf.float, buf.float)
            return BlankCaretTarget(base, breaks, rect)
        }
    }
}
