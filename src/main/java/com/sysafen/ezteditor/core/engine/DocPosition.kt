package com.sysafen.ezteditor.core.engine

import java.nio.ByteBuffer
import java.nio.ByteOrder

// ─── Toạ độ vị trí trong tài liệu, mã hoá thành SIZE byte little-endian ───
data class DocPosition(
    val area: Int = 0,
    val fnId: Int = -1,
    val top: Int = 0,
    val row: Int = -1, val col: Int = -1, val inner: Int = -1,
    val off: Int = 0,
) {
    fun encode(): ByteArray {
        val b = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN)
        // Field order and widths must match decode. Area keeps only its low byte, and row, col and
        // inner keep their low 16 bits, so -1 still round-trips.
        b.put(area.toByte()).putInt(fnId).putInt(top).putShort(row.toShort())
            .putShort(col.toShort()).putShort(inner.toShort()).putInt(off)
        return b.array()
    }
    companion object {
        const val SIZE = 21
        fun decode(bytes: ByteArray, offset: Int = 0): DocPosition {
            // Throws if fewer than SIZE bytes remain after offset.
            val b = ByteBuffer.wrap(bytes, offset, SIZE).order(ByteOrder.LITTLE_ENDIAN)
            return DocPosition(
                area = b.get().toInt(), fnId = b.int, top = b.int,
                row = b.short.toInt(), col = b.short.toInt(), inner = b.short.toInt(), off = b.int,
            )
        }
    }
}
