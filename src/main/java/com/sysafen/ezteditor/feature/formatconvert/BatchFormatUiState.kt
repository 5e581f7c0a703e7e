/*
 * Holds the batch screen's targets, selection and per-item states. The counts and results are
 * recomputed from items on every read, while BatchFormatReducer.aggregate recomputes phase and
 * progressPercent.
 */
package com.sysafen.ezteditor.feature.formatconvert

import com.sysafen.ezteditor.core.engine.ConversionTarget

data class BatchFormatUiState(
    val availableTargets: List<ConversionTarget>,
    val selectedTarget: ConversionTarget?,
    val items: List<BatchItemState>,
    val phase: BatchPhase = BatchPhase.READY,
    val progressPercent: Int = 0,
    val errorMessage: String? = null,
) {
    val isBusy: Boolean get() = phase == BatchPhase.RUNNING

    /**
     * Success, error and cancelled items all count here, so this equals succeeded + failed +
     * cancelled.
     */
    val completed: Int get() = items.count { it.isTerminal }

    val succeeded: Int get() = items.count { it.phase == BatchItemPhase.SUCCESS }

    val failed: Int get() = items.count { it.phase == BatchItemPhase.ERROR }

    val cancelled: Int get() = items.count { it.phase == BatchItemPhase.CANCELLED }

    val results: List<FormatConvertResult> get() = items.mapNotNull { it.result }
}
