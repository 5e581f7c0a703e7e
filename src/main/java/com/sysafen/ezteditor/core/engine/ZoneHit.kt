package com.sysafen.ezteditor.core.engine

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Hit outside the text body, e.g. header/footer/footnote. [kind] is one of the constants below. */
data class ZoneHit(
    val kind: Int = 0,
    val pageIdx: Int = -1,
    val fnId: Int = -1,
    val pos: DocPosition = DocPosition(),
    val linkId: Int = -1
) {
    companion object {
        const val HEADER = 1; const val FOOTER = 2; const val FN_ITEM = 3; const val CHECKBOX = 4; const val CHART = 5; const val IMAGE = 6; const val LINK = 7

        /** Layout: [kind u8][pageIdx i32][fnId i32][pos 21B][linkId i32], little-endian. */
        fun decode(b: ByteArray): ZoneHit {
            // 34 bytes is 1+4+4+21+4. Shorter input yields a default hit with kind 0.
            if (b.size < 34) return ZoneHit()
            val bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN)
            val kind = bb.get().toInt(); val pageIdx = bb.int; val fnId = bb.int
            val pos = DocPosition.decode(b, 9)
            // The position is read straight from the array, so the buffer skips its 21 bytes to
            // offset 30.
            bb.position(30)
            val linkId = bb.int
            return ZoneHit(kind, pageIdx, fnId, pos, linkId)
        }
    }
}
