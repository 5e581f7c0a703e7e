package com.sysafen.ezteditor.feature.sheets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.GridInfo
import com.sysafen.ezteditor.core.engine.SheetSession
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SheetsViewModel : ViewModel() {

    private val _uiState  = MutableStateFlow(SheetsUiState())
    private var statsJob: Job? = null
    private val _gridInfo = MutableStateFlow(GridInfo())
    private val _findState = MutableStateFlow(FindReplaceState())

    /**
     * Reading this before the first onSelectionChanged throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sel: GridSelection

    /** Receives the column/row offsets requested through [onNeedOffsets]. */
    var onOffsetsReady: ((Int, FloatArray, Int, FloatArray, FloatArray, FloatArray) -> Unit)? = null

    private var session: SheetSession? = null
    private var si = 0

    /**
     * Fetches fresh column/row offsets and passes them to [onOffsetsReady].
     *
     * @param colFrom  First visible column (viewport).
     * @param colN     Number of viewport columns to fetch widths for.
     * @param rowFrom  First visible row (viewport).
     * @param rowN     Number of viewport rows to fetch heights for.
     *
     * Freeze widths/heights are fetched as well and passed via the callback.
     * Failures are swallowed.
     */
    fun onNeedOffsets(colFrom: Int, colN: Int, rowFrom: Int, rowN: Int) {
        // Without a session the callback is never invoked.
        val sess = session ?: return
        viewModelScope.launch {
            // If any fetch throws, onOffsetsReady is not called for this request.
            runCatching {
                val state = _gridInfo.value
                // Clamps the count so that colFrom + count never passes 16384; e.g. colFrom 16380
                // with colN 10 fetches 4 widths.
                val safeColN = minOf(colN, 16384 - colFrom)
                // Same clamp for rows against 1048576.
                val safeRowN = minOf(rowN, 1048576 - rowFrom)
                val colFromF = colFrom
                val rowFromF = rowFrom

                // Viewport widths/heights, starting at colFrom/rowFrom
                val colOff = sess.colOffsets(si, colFrom = colFromF, count = safeColN)
                val rowOff = sess.rowOffsets(si, rowFrom = rowFromF, count = safeRowN)

                // Freeze widths/heights are always fetched from row/col 0.
                val freezeColN = minOf(state.freezeC + 32, 256)
                val freezeRowN = minOf(state.freezeR + 64, 512)
                val freezeColOff = sess.colOffsets(si, colFrom = 0, count = freezeColN)
                val freezeRowOff = sess.rowOffsets(si, rowFrom = 0, count = freezeRowN)

                onOffsetsReady?.invoke(colFrom, colOff, rowFrom, rowOff, freezeColOff, freezeRowOff)
            }
        }
    }

    fun onSelectionChanged(newSel: GridSelection) {
        invalidateFormatOps()
        sel = newSel
        _uiState.update {
            it.copy(
                activeRef = newSel.sheetRangeRef(),
            )
        }

        op { refreshCellState(it) }
        scheduleMergeExpand(newSel)

        // Recompute the stats 350 ms after the last selection change; single cells get no stats.
        statsJob?.cancel()
        statsJob = viewModelScope.launch {
            kotlinx.coroutines.delay(350)
            // The session is read after the delay, so if it is gone by then the previous stats
            // stay unchanged.
            val sess = session ?: return@launch
            val stats = if (newSel.single) "" else statsText(sess)
            _uiState.update { s -> s.copy(stats = stats) }
        }
    }

    fun openFindReplace() {
        _findState.update { it.copy(active = true) }
        refreshFindMatches()
    }

}
