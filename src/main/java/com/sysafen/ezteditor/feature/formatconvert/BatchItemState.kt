/*
 * Tracks one batch file's conversion: its position, the bound job id, its progress and its
 * outcome. SUCCESS, ERROR and CANCELLED count as terminal, and the reducer stops applying same-job
 * snapshots once an item reaches one of them.
 */
package com.sysafen.ezteditor.feature.formatconvert

import java.util.UUID

data class BatchItemState(
    val index: Int,
    val sourceName: String,
    val phase: BatchItemPhase = BatchItemPhase.WAITING,
    val jobId: UUID? = null,
    val progressPercent: Int = 0,
    val result: FormatConvertResult? = null,
    val errorMessage: String? = null,
) {
    val isTerminal: Boolean
        get() = phase == BatchItemPhase.SUCCESS ||
            phase == BatchItemPhase.ERROR ||
            phase == BatchItemPhase.CANCELLED
}
