/*
 * Marks a segment by byte offsets from base. start and end are recomputed on each access, e.g. off
 * 100 with bytes 4 and 9 gives 104 and 109.
 */
package com.sysafen.ezteditor.feature.smartactions

import com.sysafen.ezteditor.core.engine.DocPosition

data class WriterSegmentBinding(
    val id: String,
    val order: Int,
    val base: DocPosition,
    val startByte: Int,
    val endByte: Int,
    val sourceHash: String,
    val sourceText: String,
) {
    val start: DocPosition get() = base.copy(off = base.off + startByte)
    val end: DocPosition get() = base.copy(off = base.off + endByte)
}
