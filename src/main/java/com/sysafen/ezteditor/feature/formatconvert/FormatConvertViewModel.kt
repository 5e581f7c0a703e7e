/*
 * Drives a format-conversion screen, reading the source URI, the source name and the allowed
 * target extensions from saved state and narrowing them to compatible targets. UI state flows out
 * through a StateFlow, and every job transition goes through FormatConvertReducer. start enqueues
 * a background job with FormatConversionJobs, records its id in saved state, then collects its
 * snapshots. cancel and retry clear that id, and init reattaches to any saved id, so a recreated
 * ViewModel resumes observing the same job.
 */
package com.sysafen.ezteditor.feature.formatconvert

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

class FormatConvertViewModel(
    application: Application,
    private val savedState: SavedStateHandle,
) : AndroidViewModel(application) {

    /**
     * A missing URI becomes an empty string; initialState turns that into the ERROR phase, and
     * start refuses to run.
     */
    private val sourceUri = savedState.get<String>("formatconvert.source_uri").orEmpty()
    /**
     * A blank or missing name falls back to "document", which has no extension, so
     * FormatTargetPolicy returns no targets for it.
     */
    private val sourceName = savedState.get<String>("formatconvert.source_name")
        ?.ifBlank { "document" }
        ?: "document"
    private val allowedTargets = savedState.get<List<String>>("formatconvert.allowed_targets").orEmpty()

    /**
     * Must be declared before _state, because property initializers run in order and initialState
     * reads targets.
     */
    private val targets = FormatTargetPolicy.compatibleTargets(sourceName, allowedTargets)
    private val _state = MutableStateFlow(initialState())
    val state: StateFlow<FormatConvertUiState> = _state.asStateFlow()

    private var startJob: Job? = null
    private var observerJob: Job? = null

    init {
        // An id that does not parse as a UUID is silently ignored; a valid one resumes
        // observation.
        savedState.get<String>(KEY_JOB_ID)?.let { raw ->
            runCatching { UUID.fromString(raw) }.getOrNull()?.let(::observeJob)
        }
    }

    fun start() {
        val target = _state.value.selectedTarget ?: return
        // Also rejects a selected target that is no longer in the compatible list.
        if (_state.value.isBusy || sourceUri.isBlank() || target !in targets) return
        // Stops snapshots of an earlier job from overwriting the state of the new one.
        observerJob?.cancel()
        _state.value = FormatConvertReducer.enqueuing(_state.value)
        startJob = viewModelScope.launch {
            try {
                val handle = FormatConversionJobs.enqueue(
                    context = getApplication(),
                    uri = Uri.parse(sourceUri),
                    target = target,
                )
                // Saved before observing, so a recreated ViewModel can reattach to this job
                // through init.
                savedState[KEY_JOB_ID] = handle.id.toString()
                _state.value = FormatConvertReducer.scheduled(_state.value, handle.id)
                observeJob(handle.id)
            } catch (e: CancellationException) {
                throw e
            } catch (error: Throwable) {
                _state.value = FormatConvertReducer.failed(_state.value, error)
            }
        }
    }

    fun cancel() {
        if (!_state.value.isBusy) return
        startJob?.cancel()
        observerJob?.cancel()
        // Read after stopping the local coroutines; if no id has been recorded yet, only the
        // enqueue coroutine is cancelled.
        val jobId = _state.value.jobId
        viewModelScope.launch {
            if (jobId != null) {
                // A failing cancel request is swallowed, so the saved id is still cleared and the
                // state still becomes cancelled.
                runCatching { FormatConversionJobs.cancel(getApplication(), jobId) }
            }
            savedState[KEY_JOB_ID] = null
            _state.value = FormatConvertReducer.cancelled(_state.value)
        }
    }

    fun retry() {
        if (_state.value.isBusy) return
        observerJob?.cancel()
        savedState[KEY_JOB_ID] = null
        val current = _state.value
        // Keeps source, targets and selection; resets every job-related field.
        _state.value = current.copy(
            current.sourceName,
            current.availableTargets,
            current.selectedTarget,
            ConversionPhase.CHOOSE,
            null,
            null,
            0,
            null,
            null,
        )
    }

    fun selectTarget(target: ConversionTarget) {
        if (_state.value.isBusy || target !in targets) return
        // Stores the enum name so initialState can restore the selection after recreation.
        savedState[KEY_SELECTED_TARGET] = target.name
        _state.value = _state.value.copy(
            selectedTarget = target,
            phase = ConversionPhase.CHOOSE,
            result = null,
            errorMessage = null,
        )
    }

    private fun initialState(): FormatConvertUiState {
        val savedTarget = savedState.get<String>(KEY_SELECTED_TARGET)
        // A saved name that matches no current target falls back to the first compatible target,
        // or null when there is none.
        val selected = savedTarget?.let { name -> targets.firstOrNull { it.name == name } }
            ?: targets.firstOrNull()
        val error = when {
            // Checked first, so a missing URI wins over an empty target list.
            sourceUri.isBlank() -> "Missing source URI."
            targets.isEmpty() -> "No compatible output format is available for this file."
            else -> null
        }
        return FormatConvertUiState(
            sourceName = sourceName,
            availableTargets = targets,
            selectedTarget = selected,
            phase = if (error == null) ConversionPhase.CHOOSE else ConversionPhase.ERROR,
            errorMessage = error,
        )
    }

    private fun observeJob(jobId: UUID) {
        observerJob?.cancel()
        // Skips the scheduled transition when the state already carries this id, as it does when
        // called right after start.
        if (_state.value.jobId != jobId) {
            _state.value = FormatConvertReducer.scheduled(_state.value, jobId)
        }
        observerJob = viewModelScope.launch {
            FormatConversionJobs.observe(getApplication(), jobId).collect { snapshot ->
                _state.value = FormatConvertReducer.snapshot(_state.value, snapshot)
            }
        }
    }

    private companion object {
        const val KEY_JOB_ID = "formatconvert.job_id"
        const val KEY_SELECTED_TARGET = "formatconvert.selected_target"
    }
}
