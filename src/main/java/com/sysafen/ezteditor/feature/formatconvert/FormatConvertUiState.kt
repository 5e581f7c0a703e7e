/*
 * Holds the conversion UI state: the source name, the targets offered and chosen, and the job's
 * phase, id, stage, progress, result and error.
 */
package com.sysafen.ezteditor.feature.formatconvert

import com.sysafen.ezteditor.core.engine.ConversionTarget
import com.sysafen.ezteditor.core.engine.FormatJobStage
import java.util.UUID

data class FormatConvertUiState(
    val sourceName: String,
    val availableTargets: List<ConversionTarget>,
    val selectedTarget: ConversionTarget?,
    val phase: ConversionPhase = ConversionPhase.CHOOSE,
    val jobId: UUID? = null,
    val stage: FormatJobStage? = null,
    val progressPercent: Int = 0,
    val result: FormatConvertResult? = null,
    val errorMessage: String? = null,
) {
    /**
     * SUCCESS, ERROR and CANCELLED count as not busy.
     */
    val isBusy: Boolean
        get() = phase == ConversionPhase.ENQUEUING || phase == ConversionPhase.RUNNING
}
