package com.sysafen.ezteditor.feature.slides

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.common.OperationCoalescer
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SlideSearchMatch
import com.sysafen.ezteditor.core.engine.SlidesSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Part 2 of 11 of the slides view model. This part handles queued formatting
// operations, undo results, find-match navigation and serialized session operations.
// Members used here and declared elsewhere in the class:
// fun scheduleAutosave(delayMs: Long) — called with its default delay
// private fun selectFindMatch(index: Int)
// fun str(resId: Int, vararg args: Any): String
// private fun toast(message: String, durationMs: Int) — the duration has a default
class SlidesViewModel(app: Application) : AndroidViewModel(app) {

    private var session: SlidesSession? = null

    private val opMutex = Mutex()

    /** Per-key coalesced formatting operations (latest-wins or toggle). */
    private val formatOps = OperationCoalescer<SlideFormatOp>()

    /** Bumped by [invalidateFormatOps]. Formatting ops captured under an older
     *  epoch are skipped instead of being applied. */
    private var formatEpoch = 0

    private val _selection = MutableStateFlow<ShapeSel?>(null)

    private val _findState = MutableStateFlow(FindReplaceState.EMPTY)
    private var findMatches: List<SlideSearchMatch> = emptyList()

    /** Per-slide revision counters. */
    private var slideRevs = IntArray(0)
    /** Last slide marked as edited; -1 after a structural change. */
    @Volatile private var dirtySlide = -1

    // One-shot structural events.
    private val eventChannel = Channel<SlUiEvent>(Channel.BUFFERED)

    private fun formatOp(key: String, toggle: Boolean = false, block: suspend (SlidesSession) -> Unit) {
        val op = SlideFormatOp(formatEpoch, block)
        if (toggle) {
            if (!formatOps.offerToggle(key, op)) return
        } else {
            if (!formatOps.offerLatest(key, op)) return
        }

        viewModelScope.launch {
            var finished = false
            try {
                while (true) {
                    while (true) {
                        val next = formatOps.take(key) ?: break
                        try {
                            opMutex.withLock {
                                val s = session ?: return@withLock
                                if (next.epoch == formatEpoch) next.block(s)
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            toast(e.message ?: "Formatting failed", 5000)
                        }
                    }
                    if (formatOps.finishIfIdle(key)) {
                        finished = true
                        break
                    }
                }
            } finally {
                // Give the key back if the worker ends before draining its queue.
                if (!finished) formatOps.release(key)
            }
        }
    }

    /** Invalidate every queued formatting op. */
    private fun invalidateFormatOps() {
        formatEpoch++
        formatOps.clearPending()
    }

    private fun handleUndoResult(ids: IntArray, session: SlidesSession) {
        if (ids.size < 4 || ids[0] == 0) return
        val generation = session.generation.value
        if (ids[1] != 0) {
            val n = session.meta.value.count
            slideRevs = IntArray(n) { (slideRevs.getOrNull(it) ?: 0) + 1 }
            dirtySlide = -1
            eventChannel.trySend(SlUiEvent.Structural(n, generation))
        } else if (ids[2] >= 0) {
            if (ids[2] < slideRevs.size) slideRevs[ids[2]]++
            dirtySlide = ids[2]
            eventChannel.trySend(SlUiEvent.SlideDirty(ids[2], generation))
        }
        scheduleAutosave()
    }

    // ── Find label + navigation ─────────────────────────────────────────────
    private fun matchLabel(match: SlideSearchMatch?): String {
        if (match == null) return ""
        val kind = if (match.shapeId < 0) str(R.string.sl_find_notes) else str(R.string.sl_find_shape)
        return str(R.string.sl_find_slide, match.slide + 1) + " \u2022 " + kind + " \u2022 " + match.preview
    }

    private fun moveFind(delta: Int) {
        if (findMatches.isEmpty()) return
        val current = _findState.value.current
        val moved = (if (current < 0) 0 else current) + delta
        val next = (findMatches.size + moved) % findMatches.size
        _findState.update { it.copy(current = next, label = matchLabel(findMatches[next])) }
        selectFindMatch(next)
    }

    private fun needSel(): ShapeSel? = _selection.value.also { if (it == null) toast(str(R.string.sl_need_sel)) }

    private fun op(block: suspend (SlidesSession) -> Unit) {
        viewModelScope.launch {
            try {
                opMutex.withLock {
                    val s = session ?: return@withLock
                    block(s)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                toast(e.message ?: "Presentation operation failed", 5000)
            }
        }
    }
}
