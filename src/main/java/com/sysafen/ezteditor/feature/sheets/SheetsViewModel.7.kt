package com.sysafen.ezteditor.feature.sheets

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.engine.CellState
import com.sysafen.ezteditor.core.engine.DocumentEditStatus
import com.sysafen.ezteditor.core.engine.DocumentRepository
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSearchMatch
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.SheetStylePatch
import java.util.Locale
import kotlin.math.floor
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SheetsViewModel(
    application: Application,
    private val repository: DocumentRepository,
) : AndroidViewModel(application) {

    private var docKey = ""
    private var session: SheetSession? = null
    private val _uiState = MutableStateFlow(SheetsUiState())
    private val _editStatus = MutableStateFlow(DocumentEditStatus())
    private val eventChannel = Channel<SheetEvent>(Channel.BUFFERED)
    private var findMatches: List<SheetSearchMatch> = emptyList()
    private var selection = GridSelection.of(0, 0, 0, 0)
    private var statsExtended = false
    private var sheetIndex = 0
    private var formulaIndexJob: Job? = null
    private var formulaIndexDirty = false
    private var mergeJob: Job? = null

    companion object {
        private const val MAX_RECALC_CELLS = 20000L
    }

    private fun scheduleFormulaIndex(s: SheetSession?) {
        if (s == null) return
        // Any earlier indexing run is cancelled so only one runs at a time, and the dirty flag
        // clears before the new run starts.
        formulaIndexJob?.cancel()
        formulaIndexDirty = false
        formulaIndexJob = viewModelScope.launch {
            runFormulaIndex(s)
        }
    }

    private fun scheduleMergeExpand(sel: GridSelection) {
        // Only the latest selection's expansion keeps running.
        mergeJob?.cancel()
        mergeJob = viewModelScope.launch {
            runMergeExpand(sel)
        }
    }

    private fun selectFindMatch(index: Int) {
        op { s ->
            val match = findMatches.getOrNull(index) ?: return@op
            // The grid is refreshed for the other sheet before the cell selection moves to the
            // match.
            if (match.sheet != sheetIndex) {
                s.setActiveSheet(match.sheet)
                sheetIndex = match.sheet
                refreshGrid(s)
            }
            selection = GridSelection.of(match.row, match.col, match.row, match.col)
            refreshCellState(s)
            eventChannel.trySend(SheetEvent.SelectCell(selection, true))
        }
    }

    // Spans longer than 1000 count as a single unit.
    private fun span(rows: Boolean): Int {
        val len = if (rows) selection.r2 - selection.r1 + 1 else selection.c2 - selection.c1 + 1
        return if (len > 1000) 1 else len
    }

    private suspend fun statsText(s: SheetSession): String {
        val st = s.selectionStats(sheetIndex, selection.r1, selection.c1, selection.r2, selection.c2)
        // An empty count yields an empty string.
        if (st.count <= 0L) return ""
        // When sum, average, min and max are all zero, only the count is shown.
        return if (st.sum == 0.0 && st.avg == 0.0 && st.min == 0.0 && st.max == 0.0) {
            "SL=${st.count}"
        } else if (statsExtended) {
            "MIN=${formatStat(st.min)}  MAX=${formatStat(st.max)}  SL=${st.count}"
        } else {
            "SUM=${formatStat(st.sum)}  \u0110TB=${formatStat(st.avg)}  SL=${st.count}"
        }
    }

    private fun formatStat(v: Double): String {
        // The value is rounded to two decimals. Whole results print without decimals, so 1234.0
        // gives "1,234" and 1234.456 gives "1,234.46", using the default locale's separators.
        val r = (Math.round(v * 100.0)) / 100.0
        return if (r == floor(r)) String.format("%,.0f", r) else String.format("%,.2f", r)
    }

    private fun localized(@StringRes resId: Int, vararg args: Any): String =
        getApplication<Application>().getString(resId, *args)

    private fun styleSel(patch: SheetStylePatch) {
        if (!canEdit()) return
        // Selection and sheet index are captured now, so the queued op uses the values from call
        // time.
        val sel = selection
        val sheetIndex = sheetIndex
        // Computed as Long so that large rectangles cannot overflow Int before the limit check.
        val cellCount = (sel.r2 - sel.r1 + 1).toLong() * (sel.c2 - sel.c1 + 1)
        if (cellCount > MAX_RECALC_CELLS) {
            toast(localized(R.string.sh_sel_too_big))
            return
        }
        formatOp("style-${patch.mask}") { s ->
            s.styleRange(sheetIndex, sel, patch)
        }
    }

    // Returns null and drops the autosave when saving fails.
    private suspend fun syncSavedSnapshot(bytes: ByteArray, path: String): String? =
        runCatching { repository.autosave(docKey, bytes, path) }
            .getOrElse {
                // A failure while discarding is ignored as well.
                runCatching { repository.discardAutosave(docKey, path) }
                null
            }

    private fun toast(message: String, durationMs: Int = 3800) {
        eventChannel.trySend(SheetEvent.Toast(message, durationMs))
    }

    private fun toggleFlag(flag: Int, value: Int, read: (CellState) -> Boolean) {
        if (!canEdit()) return
        val sel = selection
        val sheetIndex = sheetIndex
        val cellCount = (sel.r2 - sel.r1 + 1).toLong() * (sel.c2 - sel.c1 + 1)
        if (cellCount > MAX_RECALC_CELLS) {
            toast(localized(R.string.sh_sel_too_big))
            return
        }
        formatOp("flag-$flag", true) { s ->
            s.toggleFlagRange(sheetIndex, sel, flag, value, read)
        }
    }

    private fun uniqueName(base: String): String {
        val existing = _uiState.value.sheetNames.map { it.lowercase(Locale.ROOT) }
        // The counter starts at the sheet count plus one and compares names case-insensitively.
        // With three sheets this gives "Sheet4", or "Sheet5" if "sheet4" already exists.
        var i = existing.size + 1
        var candidate = "$base$i"
        while (candidate.lowercase(Locale.ROOT) in existing) {
            i++
            candidate = "$base$i"
        }
        return candidate
    }

    private fun updateEditStatus() {
        _editStatus.value = DocumentEditStatus(
            documentHasChanges(),
            hasUndo(),
            hasRedo(),
        )
    }

    fun addSheet() {
        if (!canEdit()) return
        op { s ->
            val index = _uiState.value.sheetNames.size
            val batch = SheetOpBatch().apply {
                addSheet(index, uniqueName("Sheet"))
            }
            applyTracked(s, batch)
            s.setActiveSheet(index)
        }
    }

    fun adjustDec(delta: Int) {
        val fmt = _uiState.value.cellState.numFmt
        // Cells with the text format "@" get no decimal change.
        if (fmt == "@") return
        val numericFmt = if (fmt == "General") "0" else fmt
        val sections = numericFmt.split(";").toMutableList()
        val section0 = sections[0]
        if (!section0.contains('0')) return
        val match = Regex("(0+)(\\.0+)?").find(section0) ?: return
        // Only the first section changes, and the decimal count never drops below zero. For
        // example, "0.00" with delta +1 has 2 decimals and becomes "0.000", with delta -3 it
        // becomes "0", and "General" with delta +1 becomes "0.0".
        val decLen = (match.groupValues[2].takeIf { it.isNotEmpty() }?.length?.minus(1) ?: 0) + delta
        val dec = if (decLen < 0) 0 else decLen
        val intPart = match.groupValues[1]
        val decPart = if (dec > 0) ".${"0".repeat(dec)}" else ""
        val replaced = intPart + decPart
        sections[0] = section0.substring(0, match.range.first) + replaced + section0.substring(match.range.last + 1)
        setNumFmt(sections.joinToString(";"))
    }
}
