/*
 * Turns conversion events into new FormatConvertUiState values by copying the given state, never
 * mutating it. enqueuing, scheduled, failed and cancelled set fixed fields, and snapshot maps each
 * engine update. Progress only takes fixed numbers: 4 while enqueuing, 12 once scheduled, the
 * per-stage value from stageProgress while queued or running, and 100 on success.
 */
package com.sysafen.ezteditor.feature.formatconvert

import com.sysafen.ezteditor.core.engine.FormatJobSnapshot
import com.sysafen.ezteditor.core.engine.FormatJobStage
import com.sysafen.ezteditor.core.engine.FormatJobState
import java.util.UUID

/**
 * Derives user-facing status from the common conversion job. In particular,
 * user cancellation is its own state and never flows through
 * the error path.
 */
object FormatConvertReducer {
    /**
     * Clears any earlier result and error so a new attempt starts clean; jobId and stage keep
     * their old values until scheduled or a snapshot replaces them.
     */
    fun enqueuing(state: FormatConvertUiState): FormatConvertUiState =
        state.copy(
            phase = ConversionPhase.ENQUEUING,
            progressPercent = 4,
            result = null,
            errorMessage = null,
        )

    fun scheduled(
        state: FormatConvertUiState,
        id: UUID,
    ): FormatConvertUiState =
        state.copy(
            phase = ConversionPhase.RUNNING,
            jobId = id,
            stage = FormatJobStage.QUEUED,
            progressPercent = 12,
        )

    /**
     * Falls back to a fixed message when the throwable's message is null or blank;
     * progressPercent, jobId and result are left as they were.
     */
    fun failed(
        state: FormatConvertUiState,
        error: Throwable,
    ): FormatConvertUiState =
        state.copy(
            phase = ConversionPhase.ERROR,
            errorMessage = error.message?.takeIf(String::isNotBlank)
                ?: "The conversion could not be started.",
        )

    /**
     * Resets progress to 0 but keeps jobId and stage.
     */
    fun cancelled(state: FormatConvertUiState): FormatConvertUiState =
        state.copy(phase = ConversionPhase.CANCELLED, progressPercent = 0)

    fun snapshot(
        state: FormatConvertUiState,
        snapshot: FormatJobSnapshot,
    ): FormatConvertUiState {
        // jobId and stage always follow the snapshot, whatever its state.
        val updated = state.copy(jobId = snapshot.id, stage = snapshot.stage)
        return when (snapshot.state) {
            // Both queued and running display as RUNNING, with progress taken from the stage; for
            // example, CONVERTING gives 64.
            FormatJobState.QUEUED,
            FormatJobState.RUNNING,
            -> updated.copy(
                phase = ConversionPhase.RUNNING,
                progressPercent = stageProgress(snapshot.stage),
            )
            FormatJobState.SUCCEEDED -> {
                val absolutePath = snapshot.resultPath
                val displayName = snapshot.resultName
                // A success missing a non-blank path or name is reported as an error, so SUCCESS
                // always carries a result with both fields set.
                if (absolutePath.isNullOrBlank() || displayName.isNullOrBlank()) {
                    updated.copy(
                        phase = ConversionPhase.ERROR,
                        errorMessage = "Conversion finished without a readable result.",
                    )
                } else {
                    updated.copy(
                        phase = ConversionPhase.SUCCESS,
                        progressPercent = 100,
                        result = FormatConvertResult(
                            absolutePath = absolutePath,
                            displayName = displayName,
                            mimeType = snapshot.target.mimeType(),
                        ),
                        errorMessage = null,
                    )
                }
            }
            // Progress keeps its last value on failure.
            FormatJobState.FAILED -> updated.copy(
                phase = ConversionPhase.ERROR,
                errorMessage = snapshot.error?.takeIf(String::isNotBlank)
                    ?: "The conversion could not be completed.",
            )
            // Unlike cancelled(), this keeps the last progressPercent.
            FormatJobState.CANCELLED -> updated.copy(phase = ConversionPhase.CANCELLED)
        }
    }

    fun stageProgress(stage: FormatJobStage): Int =
        when (stage) {
            FormatJobStage.STAGING -> 8
            FormatJobStage.QUEUED -> 16
            FormatJobStage.CONVERTING -> 64
            FormatJobStage.WRITING -> 92
        }
}
