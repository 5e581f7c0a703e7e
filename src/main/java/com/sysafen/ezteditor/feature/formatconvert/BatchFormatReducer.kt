/*
 * Folds conversion-job snapshots into batch UI state using pure functions; each call returns a new
 * copy and keeps nothing between calls. updateItem rewrites the item whose index matches, clears
 * errorMessage and then always runs aggregate, so the batch phase and progress stay consistent
 * with the items. snapshot is updateItem with applySnapshot as the transform. applySnapshot maps
 * each job state to an item phase.
 */
package com.sysafen.ezteditor.feature.formatconvert

import com.sysafen.ezteditor.core.engine.FormatJobSnapshot
import com.sysafen.ezteditor.core.engine.FormatJobState
import java.io.File

object BatchFormatReducer {

    fun updateItem(
        state: BatchFormatUiState,
        index: Int,
        transform: (BatchItemState) -> BatchItemState,
    ): BatchFormatUiState {
        // Each item whose index matches is transformed. If none matches, the items stay as they
        // are, but errorMessage is still cleared and the state is still re-aggregated.
        val updatedItems = state.items.map { item ->
            if (item.index == index) transform(item) else item
        }
        return aggregate(
            state.copy(
                items = updatedItems,
                errorMessage = null,
            )
        )
    }

    fun snapshot(
        state: BatchFormatUiState,
        index: Int,
        snapshot: FormatJobSnapshot,
    ): BatchFormatUiState = updateItem(state, index) { item -> applySnapshot(item, snapshot) }

    fun applySnapshot(
        item: BatchItemState,
        snapshot: FormatJobSnapshot,
    ): BatchItemState {
        // A finished item ignores further snapshots of its own job; any item ignores snapshots of another job.
        if (item.isTerminal && (item.jobId == null || item.jobId == snapshot.id)) return item
        if (item.jobId != null && item.jobId != snapshot.id) return item
        // Every branch stores snapshot.id. An unbound item therefore adopts the id of the first
        // snapshot applied to it and from then on ignores snapshots from other jobs.
        return when (snapshot.state) {
            FormatJobState.QUEUED -> item.copy(
                phase = BatchItemPhase.QUEUED,
                jobId = snapshot.id,
                progressPercent = FormatConvertReducer.stageProgress(snapshot.stage),
            )

            FormatJobState.RUNNING -> item.copy(
                phase = BatchItemPhase.RUNNING,
                jobId = snapshot.id,
                progressPercent = FormatConvertReducer.stageProgress(snapshot.stage),
            )

            FormatJobState.SUCCEEDED -> {
                val path = snapshot.resultPath
                // A null or blank resultName falls back to the last path segment. For example,
                // "/out/a.png" gives "a.png".
                val name = snapshot.resultName
                    ?.ifBlank { null }
                    ?: path?.ifBlank { null }?.let(::File)?.name
                // A job that reports success but has no usable path or name is shown as an ERROR
                // item, not as a SUCCESS.
                if (path.isNullOrBlank() || name.isNullOrBlank()) {
                    item.copy(
                        phase = BatchItemPhase.ERROR,
                        jobId = snapshot.id,
                        progressPercent = 100,
                        result = null,
                        errorMessage = "Missing result file.",
                    )
                } else {
                    item.copy(
                        phase = BatchItemPhase.SUCCESS,
                        jobId = snapshot.id,
                        progressPercent = 100,
                        result = FormatConvertResult(
                            absolutePath = path,
                            displayName = name,
                            mimeType = snapshot.target.mimeType(),
                        ),
                        errorMessage = null,
                    )
                }
            }

            FormatJobState.FAILED -> item.copy(
                phase = BatchItemPhase.ERROR,
                jobId = snapshot.id,
                progressPercent = 100,
                result = null,
                errorMessage = snapshot.error ?: "Conversion failed.",
            )

            FormatJobState.CANCELLED -> item.copy(
                phase = BatchItemPhase.CANCELLED,
                jobId = snapshot.id,
                progressPercent = 100,
                result = null,
            )
        }
    }

    fun aggregate(state: BatchFormatUiState): BatchFormatUiState {
        val items = state.items
        val terminal = items.isNotEmpty() && items.all { it.isTerminal }
        // Progress is the integer mean of the item percents. For example, 30, 45 and 0 give 75 / 3
        // = 25. Once every item is terminal, progress is forced to 100.
        val progress = when {
            items.isEmpty() -> 0
            terminal -> 100
            else -> items.sumOf { it.progressPercent } / items.size
        }
        // The order of these checks matters. A cancelled batch stays cancelled. An all-cancelled
        // finished batch is CANCELLED, and any other finished batch is COMPLETE. If any item has
        // left WAITING, the batch is RUNNING. Otherwise the previous phase, such as READY, is
        // kept.
        val phase = when {
            state.phase == BatchPhase.CANCELLED -> BatchPhase.CANCELLED
            terminal && items.all { it.phase == BatchItemPhase.CANCELLED } -> BatchPhase.CANCELLED
            terminal -> BatchPhase.COMPLETE
            items.any { it.phase != BatchItemPhase.WAITING } -> BatchPhase.RUNNING
            else -> state.phase
        }
        return state.copy(phase = phase, progressPercent = progress)
    }
}
