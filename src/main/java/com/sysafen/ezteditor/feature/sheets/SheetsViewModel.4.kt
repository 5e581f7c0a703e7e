package com.sysafen.ezteditor.feature.sheets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.OperationCoalescer
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SheetSearchMatch
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.SheetStylePatch
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SheetsViewModel : ViewModel() {
    private var session: SheetSession? = null

    // Serializes engine access; formatting operations are coalesced per key.
    private val opMutex = Mutex()
    private val formatOps = OperationCoalescer<SheetFormatOp>()
    private var formatEpoch = 0

    private val _uiState = MutableStateFlow(SheetsUiState())
    private val _findState = MutableStateFlow(FindReplaceState())
    private var findMatches: List<SheetSearchMatch> = emptyList()
    private var outputPassword: String? = null

    private suspend fun exportBytes(session: SheetSession, extension: String): ByteArray {
        // Unknown extensions produce xlsx bytes, but the password step below tests the extension
        // string and skips them.
        val bytes = when (extension) {
            "xlsx" -> session.exportXlsx()
            "ods" -> session.exportOds()
            "pdf" -> session.exportPdf()
            else -> session.exportXlsx()
        }
        // Only xlsx output is password-protected.
        if (extension == "xlsx") outputPassword?.let {
            return withContext(Dispatchers.Default) { OoxmlOutputProtector.protectXlsx(bytes, it) }
        }
        return bytes
    }

    private fun flagPatch(index: Int, value: Int, enabled: Boolean): SheetStylePatch = SheetStylePatch(index, boldFlag = if (enabled) value else 0)

    private fun op(block: suspend SheetSession.() -> Unit) {
        viewModelScope.launch {
            try {
                opMutex.withLock {
                    session?.let { block(it) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                toast(t.message ?: "Spreadsheet operation failed", 5000)
            }
        }
    }

    // Operations queued under an older epoch are skipped when they run.
    private fun formatOp(
        key: String,
        coalesce: Boolean = false,
        block: suspend SheetSession.() -> Unit,
    ) {
        val op = SheetFormatOp(formatEpoch, block)
        // A drain loop is launched only when the offer returns true.
        if (if (coalesce) formatOps.offerToggle(key, op) else formatOps.offerLatest(key, op)) {
            viewModelScope.launch {
                try {
                    while (true) {
                        val next = formatOps.take(key)
                        if (next != null) {
                            try {
                                opMutex.withLock {
                                    // The epoch is checked inside the lock, so an invalidation
                                    // that happens while this op waits for the mutex still skips
                                    // it.
                                    if (next.epoch == formatEpoch) {
                                        session?.let { next.block(it) }
                                    }
                                }
                            } catch (e: CancellationException) {
                                throw e
                            } catch (t: Throwable) {
                                toast(t.message ?: "Formatting failed", 5000)
                            }
                        }
                        // The loop ends only when the coalescer reports the key idle. Otherwise it
                        // keeps taking ops for this key.
                        if (formatOps.finishIfIdle(key)) return@launch
                    }
                } catch (t: Throwable) {
                    formatOps.release(key)
                    throw t
                }
            }
        }
    }

    private fun invalidateFormatOps() {
        // Raising the epoch makes already queued ops stale.
        formatEpoch++
        formatOps.clearPending()
    }

    private fun matchLabel(match: SheetSearchMatch?): String {
        if (match == null) return ""
        val sheetName = _uiState.value.sheetNames.getOrNull(match.sheet) ?: ""
        return "$sheetName!${sheetRefA1(match.row, match.col)} • ${match.preview}"
    }

    private fun moveFind(delta: Int) {
        if (findMatches.isEmpty()) return
        // A current value below zero is treated as the first match.
        val current = _findState.value.current.coerceAtLeast(0)
        // Adding the size keeps the index non-negative when stepping back, so the search wraps
        // both ways. With 3 matches, current 0 and delta -1, the result is (0 - 1 + 3) % 3 = 2.
        val next = ((current + delta) + findMatches.size) % findMatches.size
        _findState.update { it.copy(current = next, status = matchLabel(findMatches[next])) }
        selectFindMatch(next)
    }
}
