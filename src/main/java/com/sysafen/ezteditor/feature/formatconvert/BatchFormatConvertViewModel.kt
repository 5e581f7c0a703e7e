/*
 * Runs a batch conversion of up to 50 picked files to one shared target format and exposes its
 * progress as a StateFlow. The source URIs, names and allowed targets come from the
 * SavedStateHandle. So do the chosen target, a started flag and one job id per item, which lets a
 * recreated instance resume: init observes the saved jobs again and, if the batch was started,
 * enqueues the rest. startInternal enqueues items one at a time through FormatConversionJobs. Each
 * job's snapshots flow from a per-index observer through BatchFormatReducer into the state.
 */
package com.sysafen.ezteditor.feature.formatconvert

import com.sysafen.ezteditor.core.engine.FormatJobHandle

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.ConversionTarget
import com.sysafen.ezteditor.core.engine.FormatConversionJobs
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BatchFormatConvertViewModel(
    application: Application,
    private val savedState: SavedStateHandle,
) : AndroidViewModel(application) {
    private val uriStrings: List<String> = savedState["formatconvert.batch_uris"] ?: emptyList()
    private val names: List<String> = savedState["formatconvert.batch_names"] ?: emptyList()
    private val allowedTargets: List<String> = savedState["formatconvert.batch_allowed_targets"] ?: emptyList()
    /**
     * Computed once from names and allowedTargets; selectTarget and initialState accept only
     * members of this list.
     */
    private val availableTargets = BatchFormatPolicy.commonTargets(names, allowedTargets)
    /**
     * One collecting coroutine per item index; observe cancels the old one before storing a new
     * one, so an index never has two collectors.
     */
    private val observers = mutableMapOf<Int, Job>()
    /**
     * Non-null while the enqueue loop runs; startInternal checks it to avoid a second loop, and
     * cancelAll cancels it.
     */
    private var enqueueJob: Job? = null

    private val _state = MutableStateFlow(initialState())
    val state: StateFlow<BatchFormatUiState> = _state.asStateFlow()

    init {
        // Job ids saved by an earlier instance are observed again; slots without a saved id read
        // as null and are skipped.
        restoredJobIds().forEachIndexed { index, id ->
            if (id != null && index < names.size) observe(index, id)
        }
        // A batch started before recreation resumes here, and startInternal skips indices that
        // already have a saved id, so only unscheduled items are enqueued.
        if (savedState.get<Boolean>(KEY_STARTED) == true && _state.value.errorMessage == null) {
            startInternal()
        }
    }

    fun selectTarget(target: ConversionTarget) {
        if (_state.value.isBusy || target !in availableTargets) return
        // Saving the name lets initialState pick the same target after recreation.
        savedState[KEY_SELECTED_TARGET] = target.name
        _state.value = _state.value.copy(selectedTarget = target, errorMessage = null)
    }

    fun start() = startInternal()

    fun retryFailed() {
        if (_state.value.isBusy) return
        val ids = restoredJobIds().toMutableList()
        val retryItems = _state.value.items.map { item ->
            if (item.phase == BatchItemPhase.ERROR || item.phase == BatchItemPhase.CANCELLED) {
                // Clearing the saved id makes startInternal treat the item as unscheduled and
                // enqueue it again, and cancelling its observer stops snapshots of the old job
                // from updating it.
                ids.setOrAppend(item.index, null)
                observers.remove(item.index)?.cancel()
                item.copy(phase = BatchItemPhase.WAITING, jobId = null, progressPercent = 0, result = null, errorMessage = null)
            } else item
        }
        saveJobIds(ids)
        // Phase goes back to READY before start, because the enqueue loop skips every item while
        // the phase is CANCELLED.
        _state.value = BatchFormatReducer.aggregate(_state.value.copy(items = retryItems, phase = BatchPhase.READY))
        start()
    }

    fun cancelAll() {
        enqueueJob?.cancel()
        // Clearing the flag stops a recreated instance from resuming the batch in init.
        savedState[KEY_STARTED] = false
        _state.value = _state.value.copy(phase = BatchPhase.CANCELLED)
        // A failure to cancel one job is swallowed so the other jobs are still cancelled;
        // afterwards every item not yet terminal is marked CANCELLED.
        viewModelScope.launch {
            _state.value.items.forEach { item ->
                item.jobId?.let { runCatching { FormatConversionJobs.cancel(getApplication(), it) } }
            }
            val items = _state.value.items.map {
                if (it.isTerminal) it else it.copy(phase = BatchItemPhase.CANCELLED)
            }
            _state.value = BatchFormatReducer.aggregate(_state.value.copy(items = items))
        }
    }

    private fun startInternal() {
        val target = _state.value.selectedTarget ?: return
        if (enqueueJob?.isActive == true || _state.value.errorMessage != null || _state.value.phase == BatchPhase.COMPLETE) return
        savedState[KEY_STARTED] = true
        _state.value = _state.value.copy(phase = BatchPhase.RUNNING)
        enqueueJob = viewModelScope.launch {
            val ids = restoredJobIds().toMutableList()
            // Items are enqueued one after another. An index is skipped when it already has a job
            // id, and once cancelAll sets CANCELLED every remaining index is skipped.
            _state.value.items.indices.forEach { index ->
                if (ids.getOrNull(index) != null || _state.value.phase == BatchPhase.CANCELLED) return@forEach
                _state.value = BatchFormatReducer.updateItem(_state.value, index, ::markStarted)
                try {
                    val handle = FormatConversionJobs.enqueue(getApplication(), Uri.parse(uriStrings[index]), target)
                    // The id is saved right after enqueue so that a recreated instance observes
                    // this job rather than enqueuing the file again.
                    ids.setOrAppend(index, handle.id)
                    saveJobIds(ids)
                    _state.value = BatchFormatReducer.updateItem(_state.value, index) { withJobHandle(handle, it) }
                    observe(index, handle.id)
                } catch (cause: CancellationException) {
                    // Cancellation of the loop itself must propagate and not be recorded as this
                    // item's failure.
                    throw cause
                } catch (cause: Throwable) {
                    // Any other error marks only this item ERROR, and the loop goes on to the next
                    // index.
                    _state.value = BatchFormatReducer.updateItem(_state.value, index) { withFailure(cause, it) }
                }
            }
            enqueueJob = null
        }
    }

    private fun observe(index: Int, id: UUID) {
        observers[index]?.cancel()
        observers[index] = viewModelScope.launch {
            // Saved jobs can be observed before any target is known, so the fallback is the first
            // available target, then DOCX.
            val target = _state.value.selectedTarget ?: availableTargets.firstOrNull() ?: ConversionTarget.DOCX
            FormatConversionJobs.observe(getApplication(), id, target).collect { snapshot ->
                _state.value = BatchFormatReducer.snapshot(_state.value, index, snapshot)
            }
        }
    }

    private fun initialState(): BatchFormatUiState {
        // Caps the batch at 50 items; e.g. 60 URIs and 60 names give 50 items, while 3 URIs and 2
        // names give 2 items plus the incomplete-metadata error.
        val count = minOf(uriStrings.size, names.size, 50)
        val safeNames = names.take(count)
        val sourceError = when {
            uriStrings.size != names.size -> "Batch source metadata is incomplete."
            else -> BatchFormatPolicy.validate(safeNames, availableTargets)
        }
        val restored = restoredJobIds()
        val items = safeNames.mapIndexed { index, name ->
            val id = restored.getOrNull(index)
            // An item with a restored job starts as QUEUED at 12%, the values withJobHandle sets,
            // until its observer delivers a snapshot.
            BatchItemState(
                index = index,
                sourceName = name,
                phase = if (id == null) BatchItemPhase.WAITING else BatchItemPhase.QUEUED,
                jobId = id,
                progressPercent = if (id == null) 0 else 12,
            )
        }
        // A saved target that is no longer available falls back to the first available one; with
        // none available the target is null and startInternal does nothing.
        val target = savedState.get<String>(KEY_SELECTED_TARGET)
            ?.let { saved -> availableTargets.firstOrNull { it.name == saved } }
            ?: availableTargets.firstOrNull()
        return BatchFormatUiState(
            availableTargets = availableTargets,
            selectedTarget = target,
            items = items,
            phase = if (sourceError == null) BatchPhase.READY else BatchPhase.ERROR,
            errorMessage = sourceError,
        )
    }

    /**
     * Entries map by position to item indices; the NO_JOB placeholder and any string that is not a
     * valid UUID both read back as null.
     */
    private fun restoredJobIds(): List<UUID?> =
        (savedState.get<List<String>>(KEY_JOB_IDS) ?: emptyList()).map { raw ->
            if (raw == NO_JOB) null else runCatching { UUID.fromString(raw) }.getOrNull()
        }

    private fun saveJobIds(ids: List<UUID?>) {
        // Nulls are written as NO_JOB so the saved list keeps one entry per position.
        savedState[KEY_JOB_IDS] = ArrayList(ids.map { it?.toString() ?: NO_JOB })
    }

    private fun <T> MutableList<T?>.setOrAppend(index: Int, value: T?) {
        // Pads with nulls so any index can be set; e.g. size 2 and index 4 adds three nulls,
        // giving size 5 before slot 4 is written.
        while (size <= index) add(null)
        this[index] = value
    }

    companion object {
        // An item's steps while the batch is enqueued (the Java tables BatchItemStateMapper and
        // BatchFormatPayloadFunction run them too).

        /** Being enqueued: 4%, any earlier error cleared. */
        @JvmStatic
        fun markStarted(item: BatchItemState): BatchItemState =
            item.copy(phase = BatchItemPhase.ENQUEUING, progressPercent = 4, errorMessage = null)

        /** Queued as job [handle]: 12%. */
        @JvmStatic
        fun withJobHandle(handle: FormatJobHandle, item: BatchItemState): BatchItemState =
            item.copy(phase = BatchItemPhase.QUEUED, jobId = handle.id, progressPercent = 12)

        /** Could not be scheduled: the error, with [cause]'s message when it has one. */
        @JvmStatic
        fun withFailure(cause: Throwable, item: BatchItemState): BatchItemState =
            item.copy(phase = BatchItemPhase.ERROR, errorMessage = cause.message ?: "Cannot schedule this file.")

        /**
         * Keys of values kept in the SavedStateHandle next to the source lists read at
         * construction.
         */
        private const val KEY_JOB_IDS = "formatconvert.batch_job_ids"
        private const val KEY_SELECTED_TARGET = "formatconvert.batch_selected_target"
        private const val KEY_STARTED = "formatconvert.batch_started"

        // Placeholder saved for items that have no job yet.
        private const val NO_JOB = "-"
    }
}
