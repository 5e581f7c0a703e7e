/*
 * Immutable view of a job's state and stage, plus an optional result path and name, source kind
 * and error text, with flags derived from them.
 */
package com.sysafen.ezteditor.core.engine

import com.sysafen.ezteditor.core.common.DocKind
import java.util.UUID

data class OfficePdfJobSnapshot(
    val id: UUID,
    val state: OfficePdfJobState,
    val stage: OfficePdfJobStage,
    val resultPath: String? = null,
    val resultName: String? = null,
    val sourceKind: DocKind? = null,
    val error: String? = null,
) {
    val isFinished: Boolean
        get() = state.isFinished
    /**
     * Success needs both the SUCCEEDED state and a non-blank result path, so SUCCEEDED with a null
     * or blank path gives false.
     */
    val succeeded: Boolean
        get() = state == OfficePdfJobState.SUCCEEDED && !resultPath.isNullOrBlank()
}
