/*
 * Runs one PDF conversion from the convert screen and keeps the user's options in a ConvertState
 * StateFlow, mirroring each choice into SavedStateHandle so it survives process recreation. The
 * select and set methods only take effect while the status is READY. start launches a coroutine
 * that reads the source through the content resolver, capped by a limit derived from the heap
 * size, and passes the bytes to runConvert. runConvert dispatches to native VdNative calls, the
 * slide converters or the OCR converter, then optionally to HeadlessFormatConverter, and writes
 * the result through a temporary file. Open native handles are published in atomic refs, and they
 * are cancelled or closed only under handleLock, so cancel and onCleared never signal a handle
 * that has already been closed. Sheet outputs need a finished table analysis with at least one
 * selected table before start converts, and any change to the page range discards that analysis.
 */
package com.sysafen.ezteditor.feature.convert

import android.app.Application
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.DocxLayoutMode
import com.sysafen.ezteditor.core.engine.HeadlessFormatConverter
import com.sysafen.ezteditor.core.engine.PdfContentMode
import com.sysafen.ezteditor.core.engine.PdfProgressListener
import com.sysafen.ezteditor.core.engine.PdfSlidesProgress
import com.sysafen.ezteditor.core.engine.PdfTableAnalysis
import com.sysafen.ezteditor.core.engine.PdfToEditableSlidesConverter
import com.sysafen.ezteditor.core.engine.PdfToSlidesConverter
import com.sysafen.ezteditor.core.engine.VdNative
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Runs one conversion of a PDF into the selected output at a time. An explicit
 * Cancel also cancels the native PDF work. Only the completed file is kept and
 * the source is only read.
 *
 * @param app application context powering the content resolver and engine.
 */
class ConvertViewModel(
    app: Application,
    private val savedState: SavedStateHandle,
) : AndroidViewModel(app) {
    /**
     * Restored from the saved enum name. A missing or unparseable name falls back to AUTO.
     */
    private val restoredOcrMode = restoreEnum(KEY_OCR_MODE, OcrMode.AUTO)
    /**
     * The mode that setOcrEnabled(true) switches back to. It is the saved last-enabled mode if
     * that parses and is enabled, otherwise the restored current mode if enabled, otherwise AUTO.
     * For example, if the saved current mode is DISABLED and no last mode was saved, the result is
     * AUTO.
     */
    private var lastEnabledOcrMode = savedState.get<String>(KEY_LAST_OCR_MODE)
        ?.let { runCatching { OcrMode.valueOf(it) }.getOrNull() }
        ?.takeIf { it.isEnabled }
        ?: restoredOcrMode.takeIf { it.isEnabled }
        ?: OcrMode.AUTO
    /**
     * Each restored option uses restoreEnum, so a stale or renamed saved name silently yields the
     * listed default instead of throwing.
     */
    private val restoredOutput = restoreEnum(KEY_OUTPUT, ConvertOutput.DOCX)
    private val restoredLayout = restoreEnum(KEY_LAYOUT, DocxLayoutMode.REFLOW)
    private val restoredContentMode =
        restoreEnum(KEY_CONTENT_MODE, PdfContentMode.ALL)
    private val restoredSlideMode =
        restoreEnum(KEY_SLIDE_MODE, SlideConversionMode.EDITABLE)

    /**
     * The initial state is built only from restored choices. Range strings default to empty, and
     * both keep flags default to true. The file name, status and progress keep the ConvertState
     * defaults until prepare or start fills them.
     */
    private val _state = MutableStateFlow(
        ConvertState(
            output = restoredOutput,
            layoutMode = restoredLayout,
            ocrMode = restoredOcrMode,
            rangeStart = savedState[KEY_RANGE_START] ?: "",
            rangeEnd = savedState[KEY_RANGE_END] ?: "",
            contentMode = restoredContentMode,
            keepHeaderFooter = savedState[KEY_KEEP_HEADER_FOOTER] ?: true,
            keepTables = savedState[KEY_KEEP_TABLES] ?: true,
            slideMode = restoredSlideMode,
        ),
    )
    val state: StateFlow<ConvertState> = _state
    /**
     * Native handle of the PDF that the running conversion has open, or 0 when none is open.
     * cancel and onCleared read it to call pdfCancel.
     */
    private val handleRef = AtomicLong(0L)
    /**
     * Guards each pairing of reading a handle ref and calling pdfCancel against clearing that ref
     * and calling pdfClose. Because of this, a cancel signal and a close can never interleave on
     * the same handle.
     */
    private val handleLock = Any()
    /**
     * Coroutine of the current conversion. onStartJobCompleted clears it only if it still refers
     * to the job that finished.
     */
    private var job: Job? = null
    /**
     * Native handle held by the running table analysis, or 0. It is kept separate from handleRef
     * because an analysis and a conversion each open their own handle.
     */
    private val tableAnalysisHandleRef = AtomicLong(0L)
    private var tableAnalysisJob: Job? = null
    /**
     * Makes initializeConfiguration a one-shot call. It is not saved, so a recreated ViewModel
     * applies the configuration again, with the saved output taking precedence.
     */
    private var initialConfigurationApplied = false

    // Set by cancel() and onCleared(). Progress callbacks and failures are
    // ignored once it is set.
    @Volatile private var cancelRequested = false
    /**
     * Applies the document's launch output at most once. Saved choices only
     * override the default; they are still filtered by the caller's allowed set.
     */
    fun initializeConfiguration(
        initialOutput: ConvertOutput,
        allowedOutputs: Set<ConvertOutput>? = null,
    ) {
        // Any later call is ignored, even one with a different initialOutput or allowed set.
        if (initialConfigurationApplied) return
        initialConfigurationApplied = true
        val allowed = ConvertOutput.sanitizeAllowed(allowedOutputs)
        // A saved output name that parses takes precedence over initialOutput. resolveInitial then
        // reconciles it with the allowed set.
        val requested = savedState.get<String>(KEY_OUTPUT)
            ?.let { runCatching { ConvertOutput.valueOf(it) }.getOrNull() }
            ?: initialOutput
        val effective = ConvertOutput.resolveInitial(requested, allowed)
        // The flag is already set at this point, so a call made while not READY applies nothing
        // now and nothing later either.
        if (_state.value.status == ConvertStatus.READY) {
            _state.update {
                it.copy(
                    allowedOutputs = allowed,
                    output = effective,
                )
            }
            // The resolved output is persisted, so restoring the state later reads the effective
            // choice rather than the requested one.
            savedState[KEY_OUTPUT] = effective.name
        }
    }

    override fun onCleared() {
        // The flag is set first so that late progress callbacks and fail() become no-ops while the
        // native work winds down.
        cancelRequested = true
        // Both handles are read and signalled under the lock, so a finally block that is closing
        // one cannot slip in between the read and pdfCancel.
        synchronized(handleLock) {
            val handle = handleRef.get()
            if (handle != 0L) VdNative.pdfCancel(handle)
            val analysisHandle = tableAnalysisHandleRef.get()
            if (analysisHandle != 0L) VdNative.pdfCancel(analysisHandle)
        }
        super.onCleared()
    }

    /**
     * Reads metadata only when this ViewModel does not already hold it.
     */
    fun prepare(uri: Uri) {
        // This check skips the query when a name is already known. The update inside the coroutine
        // checks again because two prepare calls, or a start, may finish first.
        if (_state.value.fileName.isNotEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            val metadata = queryMetadata(uri)
            _state.update {
                if (it.fileName.isEmpty()) {
                    it.copy(fileName = metadata.name, sourceSize = metadata.size)
                } else {
                    it
                }
            }
        }
    }

    /**
     * Each range setter passes the other bound's current string through unchanged, so updateRange
     * always persists both bounds together.
     */
    fun setRangeStart(value: String) = updateRange(value, _state.value.rangeEnd)

    fun setRangeEnd(value: String) = updateRange(_state.value.rangeStart, value)

    fun selectOutput(output: ConvertOutput) {
        val current = _state.value
        // The call is ignored unless the status is READY, the output actually changes, and the
        // output is in the allowed set computed by initializeConfiguration.
        if (
            current.status != ConvertStatus.READY ||
            current.output == output ||
            output !in current.allowedOutputs
        ) return
        savedState[KEY_OUTPUT] = output.name
        _state.update { it.copy(output = output) }
    }

    fun selectLayoutMode(mode: DocxLayoutMode) {
        if (_state.value.status != ConvertStatus.READY ||
            _state.value.layoutMode == mode
        ) return
        savedState[KEY_LAYOUT] = mode.name
        _state.update { it.copy(layoutMode = mode) }
    }

    fun selectContentMode(mode: PdfContentMode) {
        if (_state.value.status != ConvertStatus.READY ||
            _state.value.contentMode == mode
        ) return
        savedState[KEY_CONTENT_MODE] = mode.name
        _state.update { it.copy(contentMode = mode) }
    }

    fun selectOcrMode(mode: OcrMode) {
        if (_state.value.status != ConvertStatus.READY ||
            _state.value.ocrMode == mode
        ) {
            return
        }
        // Only enabled modes are remembered, so turning OCR off and on again restores the last
        // real mode rather than DISABLED.
        if (mode.isEnabled) {
            lastEnabledOcrMode = mode
            savedState[KEY_LAST_OCR_MODE] = mode.name
        }
        savedState[KEY_OCR_MODE] = mode.name
        _state.update { it.copy(ocrMode = mode) }
    }

    fun setOcrEnabled(enabled: Boolean) {
        // Turning OCR on selects lastEnabledOcrMode. selectOcrMode then drops the call when that
        // mode is already current or the status is not READY.
        val mode = if (enabled) {
            lastEnabledOcrMode
        } else {
            OcrMode.DISABLED
        }
        selectOcrMode(mode)
    }

    fun setKeepHeaderFooter(enabled: Boolean) {
        if (_state.value.status != ConvertStatus.READY ||
            _state.value.keepHeaderFooter == enabled
        ) return
        savedState[KEY_KEEP_HEADER_FOOTER] = enabled
        _state.update { it.copy(keepHeaderFooter = enabled) }
    }

    fun setKeepTables(enabled: Boolean) {
        if (_state.value.status != ConvertStatus.READY ||
            _state.value.keepTables == enabled
        ) return
        savedState[KEY_KEEP_TABLES] = enabled
        _state.update { it.copy(keepTables = enabled) }
    }

    fun selectSlideMode(mode: SlideConversionMode) {
        if (_state.value.status != ConvertStatus.READY ||
            _state.value.slideMode == mode
        ) return
        savedState[KEY_SLIDE_MODE] = mode.name
        _state.update { it.copy(slideMode = mode) }
    }

    /** Selects or deselects all tables currently shown by the analysis preview. */
    fun selectAllTables(selected: Boolean) {
        // Selection changes are not saved, and only indices present in the current previews are
        // selected. The linked set keeps the preview order.
        if (_state.value.status != ConvertStatus.READY) return
        _state.update {
            val indexes = if (selected) {
                it.tablePreviews.mapTo(linkedSetOf()) { table -> table.index }
            } else {
                emptySet()
            }
            it.copy(selectedTableIndices = indexes)
        }
    }

    /** Adds or removes one analyzed native table-local index. */
    fun toggleTable(index: Int) {
        if (_state.value.status != ConvertStatus.READY) return
        _state.update { current ->
            if (current.tablePreviews.none { it.index == index }) return@update current
            val updated = current.selectedTableIndices.toMutableSet()
            // add returns false when the index is already present, and the index is then removed.
            // This turns the call into a toggle.
            if (!updated.add(index)) updated.remove(index)
            current.copy(selectedTableIndices = updated)
        }
    }

    /**
     * Analyzes the tables of the selected page range asynchronously and
     * selects all found tables. [force] re-runs the analysis even when it is
     * already running or done.
     */
    fun analyzeTables(uri: Uri, force: Boolean = false) {
        val before = _state.value
        // Analysis applies only to sheet outputs while READY. Without force, an analysis that is
        // running or finished is reused.
        if (!before.output.usesSheetPipeline ||
            before.status != ConvertStatus.READY
        ) return
        if (!force &&
            before.tableAnalysisStatus in
            setOf(TableAnalysisStatus.RUNNING, TableAnalysisStatus.READY)
        ) return

        // The previous analysis is stopped both at the coroutine level and natively. getAndSet
        // clears the ref, so that run's compareAndSet in finally fails harmlessly while it still
        // closes its own handle.
        tableAnalysisJob?.cancel()
        synchronized(handleLock) {
            val previousHandle = tableAnalysisHandleRef.getAndSet(0L)
            if (previousHandle != 0L) VdNative.pdfCancel(previousHandle)
        }
        // The old previews and selection are dropped before the new run starts, so start cannot
        // convert with tables from a stale analysis.
        _state.update {
            it.copy(
                tableAnalysisStatus = TableAnalysisStatus.RUNNING,
                tablePreviews = emptyList(),
                selectedTableIndices = emptySet(),
                analysisError = null,
            )
        }
        val currentJob = viewModelScope.launch(Dispatchers.Default) {
            // Holds the handle this run opened, so finally closes exactly that handle even after
            // the ref was cleared or replaced.
            var handle = 0L
            try {
                val metadata = withContext(Dispatchers.IO) { queryMetadata(uri) }
                // Uses the same memory-derived limit as runConvert. An oversized source throws
                // InputTooLargeException from readBounded, and the generic catch below reports it
                // as an analysis error.
                val maxBytes = PdfInputPolicy.maxBytes(Runtime.getRuntime().maxMemory())
                val pdfBytes = withContext(Dispatchers.IO) {
                    readBounded(uri, maxBytes, metadata.size)
                }
                // Stops before opening the PDF if the analysis was cancelled while the bytes were
                // being read.
                coroutineContext.ensureActive()
                handle = VdNative.pdfOpen(pdfBytes)
                // A zero handle means the open failed. The native last error is shown, or a fixed
                // message when that error is blank.
                if (handle == 0L) {
                    throw IllegalStateException(
                        VdNative.lastError().ifBlank { "Cannot open PDF" },
                    )
                }
                // Publishing the handle lets onCleared, a forced re-run or a range change cancel
                // the native analysis.
                tableAnalysisHandleRef.set(handle)
                val totalPages = VdNative.pdfPageCount(handle)
                // The range is resolved with the state current at this point, not the state
                // captured before launch. An invalid range puts the analysis back to IDLE and
                // shows the range error instead of an analysis error.
                val range = PageRangePolicy.resolve(
                    _state.value.rangeStart,
                    _state.value.rangeEnd,
                    totalPages,
                )
                if (range is PageRangeResolution.Invalid) {
                    _state.update {
                        it.copy(
                            tableAnalysisStatus = TableAnalysisStatus.IDLE,
                            error = range.error,
                            totalPages = totalPages,
                        )
                    }
                    return@launch
                }
                range as PageRangeResolution.Valid
                val json = VdNative.pdfAnalyzeTables(
                    handle,
                    range.pages,
                    object : PdfProgressListener {
                        // Table analysis progress is not shown.
                        override fun onProgress(stage: Int, done: Int, total: Int) {
                        }
                    },
                )
                coroutineContext.ensureActive()
                // A blank JSON string is how the native analysis reports failure.
                if (json.isBlank()) {
                    throw IllegalStateException(
                        VdNative.lastError().ifBlank { "Cannot analyze tables" },
                    )
                }
                val analysis = PdfTableAnalysis.parse(json)
                _state.update {
                    // The check is done inside update, so an analysis cancelled after parsing
                    // never publishes its results over a newer run's reset.
                    if (!isActive) return@update it
                    // Every table found starts selected. For example, tables with indices 0, 2 and
                    // 5 give the selection {0, 2, 5}.
                    it.copy(
                        tableAnalysisStatus = TableAnalysisStatus.READY,
                        tablePreviews = analysis.tables,
                        selectedTableIndices = analysis.tables
                            .mapTo(linkedSetOf()) { table -> table.index },
                        selectedPages = range.selectedCount,
                        totalPages = totalPages,
                    )
                }
            } catch (failure: CancellationException) {
                // Cancellation is rethrown rather than turned into ERROR, so a superseded analysis
                // leaves the status that its replacement set.
                throw failure
            } catch (failure: Throwable) {
                _state.update {
                    it.copy(
                        tableAnalysisStatus = TableAnalysisStatus.ERROR,
                        analysisError =
                        failure.message ?: "Cannot analyze tables",
                    )
                }
            } finally {
                synchronized(handleLock) {
                    // The ref is cleared only if it still holds this run's handle. A newer
                    // analysis's published handle is left in place.
                    tableAnalysisHandleRef.compareAndSet(handle, 0L)
                    if (handle != 0L) VdNative.pdfClose(handle)
                }
            }
        }
        tableAnalysisJob = currentJob
        // The handler compares against this exact job, so a stale completion cannot clear the
        // reference to a newer analysis.
        currentJob.invokeOnCompletion { cause -> onAnalyzeJobCompleted(this, currentJob, cause) }
    }

    /**
     * Starts converting [uri]. A sheet output without selected tables runs the
     * table analysis first instead.
     */
    fun start(uri: Uri) {
        val current = _state.value
        val currentJob = job
        // RUNNING and DONE both block a restart. Once a conversion is DONE, this ViewModel does
        // not run another one.
        if (current.status == ConvertStatus.RUNNING ||
            current.status == ConvertStatus.DONE
        ) {
            return
        }
        // After cancel() the status is already CANCELLED while the coroutine is still cleaning up
        // (a cancelling job is no longer active), so a restart waits until that job has completed:
        // its markCancelled would otherwise land on the new run.
        if (currentJob?.isCompleted == false) {
            // The relaunched start repeats every check, including the status and sheet-analysis
            // checks.
            viewModelScope.launch { currentJob.join(); start(uri) }
            return
        }
        // For sheet outputs without a ready analysis or without a selected table, start only
        // triggers the analysis and returns. The user has to call start again to convert.
        if (current.output.usesSheetPipeline &&
            (
                current.tableAnalysisStatus != TableAnalysisStatus.READY ||
                    current.selectedTableIndices.isEmpty()
                )
        ) {
            if (current.tableAnalysisStatus != TableAnalysisStatus.RUNNING) {
                analyzeTables(uri, force = false)
            }
            return
        }
        // Cleared for the new run. It is set again only by cancel or onCleared.
        cancelRequested = false
        // All progress, counts and result fields are reset, so the UI never shows numbers from a
        // previous run.
        _state.update {
            it.copy(
                status = ConvertStatus.RUNNING,
                error = null,
                selectedPages = 0,
                progressStage = 0,
                processedPages = 0,
                progressTotal = 0,
                totalPages = 0,
                scannedPages = 0,
                ocrActive = false,
                recognizedPages = 0,
                recognizedCharacters = 0,
                resultPath = null,
                resultName = null,
                resultSize = null,
                failureMessage = null,
            )
        }

        val launchedJob = viewModelScope.launch(Dispatchers.Default) {
            // Refresh the source name and size before converting.
            val metadata = withContext(Dispatchers.IO) { queryMetadata(uri) }
            // The fresh metadata overwrites whatever prepare stored, and runConvert uses its size
            // for the size check and the read strategy.
            _state.update {
                it.copy(fileName = metadata.name, sourceSize = metadata.size)
            }
            runConvert(uri, metadata)
        }
        job = launchedJob
        // As with analysis, only the job that is still current clears the job field when it
        // completes.
        launchedJob.invokeOnCompletion { cause -> onStartJobCompleted(this, launchedJob, cause) }
    }

    /** Cancels a running conversion and its native work. */
    fun cancel() {
        // Only a RUNNING conversion can be cancelled, so a second call, or a call while READY,
        // does nothing.
        if (_state.value.status != ConvertStatus.RUNNING) return
        cancelRequested = true
        // The status is set before the native signal, so the UI shows CANCELLED at once and any
        // failure raised by the interrupted native call is suppressed by fail().
        _state.update { it.copy(status = ConvertStatus.CANCELLED) }
        // runConvert's cleanup closes the handle and discards an unfinished result. Reading and
        // signalling under handleLock keeps the handle from being closed in between.
        synchronized(handleLock) {
            val handle = handleRef.get()
            if (handle != 0L) VdNative.pdfCancel(handle)
        }
        // The coroutine is cancelled after the native signal, so a blocking native call returns
        // and the next ensureActive throws.
        job?.cancel(CancellationException("Conversion cancelled by user"))
    }

    /**
     * size is null when the provider does not report one.
     */
    data class SourceMetadata(val name: String, val size: Long?)

    /** Thrown when the source is larger than [limit] bytes. */
    class InputTooLargeException(val limit: Long) : IllegalArgumentException()

    /**
     * Reads, opens and probes the PDF, resolves the page range, runs the branch chosen by output
     * and OCR, optionally converts the intermediate format, then saves. Every exit path goes
     * through the finally block, which closes any open handle and, after a cancel, deletes an
     * unfinished result file.
     */
    private suspend fun runConvert(uri: Uri, metadata: SourceMetadata) {
        var handle = 0L
        var resultFile: File? = null
        try {
            val maxMemory = Runtime.getRuntime().maxMemory()
            val maxBytes = PdfInputPolicy.maxBytes(maxMemory)
            // An unknown size is passed as -1 to PdfInputPolicy. A known size that fails the check
            // is rejected before anything is read.
            if (!PdfInputPolicy.isKnownSizeAccepted(
                    metadata.size ?: -1L,
                    maxMemory,
                )
            ) {
                fail(
                    app().getString(
                        R.string.convert_error_too_large,
                        formatMegabytes(maxBytes),
                    ),
                )
                return
            }
            val bytes = withContext(Dispatchers.IO) {
                readBounded(uri, maxBytes, metadata.size)
            }
            coroutineContext.ensureActive()
            // An empty read is reported as a read error rather than passed to pdfOpen.
            if (bytes.isEmpty()) {
                fail(app().getString(R.string.convert_error_read))
                return
            }

            val opened = VdNative.pdfOpen(bytes)
            // Zero means the native open failed.
            if (opened == 0L) {
                fail(app().getString(R.string.convert_error_open, VdNative.lastError()))
                return
            }
            handle = opened
            handleRef.set(opened)
            val pageCount = VdNative.pdfPageCount(handle)
            // A zero or negative page count is also treated as an open failure.
            if (pageCount <= 0) {
                fail(app().getString(R.string.convert_error_open, VdNative.lastError()))
                return
            }

            val resolvedRange = PageRangePolicy.resolve(
                _state.value.rangeStart,
                _state.value.rangeEnd,
                pageCount,
            )
            // An invalid range returns the status to READY with the range error rather than ERROR,
            // so the user can correct the bounds and start again.
            if (resolvedRange is PageRangeResolution.Invalid) {
                _state.update {
                    it.copy(
                        status = ConvertStatus.READY,
                        error = resolvedRange.error,
                        totalPages = pageCount,
                    )
                }
                return
            }
            resolvedRange as PageRangeResolution.Valid
            val selectedPages = resolvedRange.pages
            val selectedCount = resolvedRange.selectedCount

            val output = _state.value.output
            // The probe returns one flag value per page and is only needed by the document
            // pipeline. If its length differs from the page count, it cannot be indexed by page
            // and the run fails.
            val probe = if (output.usesDocumentPipeline) {
                VdNative.pdfProbe(handle)
            } else {
                IntArray(0)
            }
            if (
                output.usesDocumentPipeline &&
                probe.size != pageCount
            ) {
                fail(app().getString(R.string.convert_error_generic, VdNative.lastError()))
                return
            }
            // An empty selection means the whole document.
            val pagesToScan = selectedPages.takeIf { it.isNotEmpty() }
                ?: IntArray(pageCount) { it }
            val scannedPages = if (output.usesDocumentPipeline) {
                // Only selected pages count as scanned. For example, with 3 pages, no selection,
                // and probe values [1, 0, 1], the pages scanned are [0, 1, 2] and the result is 2.
                pagesToScan.count { probe[it] and PDF_PAGE_SCANNED != 0 }
            } else {
                0
            }
            val automaticOcrMode = _state.value.ocrMode
            // OCR is planned only for document outputs with at least one scanned page in the
            // selection and an enabled mode. Otherwise a non-sheet output goes to textToDocx.
            val ocrPlanned =
                output.usesDocumentPipeline &&
                scannedPages > 0 && automaticOcrMode.isEnabled
            // Stage 1 signals OCR before any native progress arrives. Its total is the selected
            // page count.
            _state.update {
                it.copy(
                    selectedPages = selectedCount,
                    progressStage = if (ocrPlanned) 1 else 0,
                    progressTotal = if (ocrPlanned) selectedCount else 0,
                    totalPages = pageCount,
                    scannedPages = scannedPages,
                    ocrActive = ocrPlanned,
                )
            }
            // The branches are checked in order. The image-slide output is tested first, then
            // sheet outputs, then documents without OCR, and the OCR path is last.
            val conversion = when {
                // The ref is cleared and the handle closed under handleLock so cancel() never
                // signals a closed handle.
                // Zeroing handle keeps finally from closing it twice.
                output == ConvertOutput.PPTX_IMAGE -> {
                    // Slide conversion works from the PDF bytes, so the native
                    // handle is closed first.
                    synchronized(handleLock) {
                        handleRef.set(0L)
                        VdNative.pdfClose(handle)
                    }
                    handle = 0L
                    coroutineContext.ensureActive()
                    _state.update {
                        it.copy(
                            progressStage = 2,
                            processedPages = 0,
                            progressTotal = selectedCount,
                        )
                    }
                    // The slide mode is read from the state at this point, and both converters
                    // report progress through updateSlideProgress as stage 2.
                    val pptx = if (_state.value.slideMode ==
                        SlideConversionMode.EDITABLE
                    ) {
                        PdfToEditableSlidesConverter.convert(
                            bytes,
                            selectedPages,
                            ::updateSlideProgress,
                        )
                    } else {
                        PdfToSlidesConverter.convert(
                            app(),
                            bytes,
                            selectedPages,
                            ::updateSlideProgress,
                        )
                    }
                    // Non-OCR branches wrap their bytes with zero counts, so the recognizedPages
                    // and recognizedCharacters shown in stage 3 are 0.
                    PdfOcrConversion(pptx, 0, 0, 0)
                }
                output.usesSheetPipeline -> {
                    PdfOcrConversion(tablesToXlsx(handle, selectedPages), 0, 0, 0)
                }
                !ocrPlanned -> {
                    PdfOcrConversion(textToDocx(handle, selectedPages), 0, 0, 0)
                }
                else -> ocrToDocx(handle, probe, automaticOcrMode, selectedPages)
            }
            coroutineContext.ensureActive()
            // An empty result after a cancel becomes CANCELLED. Otherwise it is a failure with the
            // native last error.
            if (conversion.docx.isEmpty()) {
                if (cancelRequested) markCancelled() else fail(
                    app().getString(R.string.convert_error_generic, VdNative.lastError()),
                )
                return
            }

            // The source document is no longer needed; close it before the
            // format conversion.
            if (handle != 0L) {
                // The handle is closed here unless the slide branch has already closed it and
                // zeroed the local.
                synchronized(handleLock) {
                    handleRef.set(0L)
                    VdNative.pdfClose(handle)
                }
                handle = 0L
            }
            var resultBytes = conversion.docx
            // A non-null intermediateTarget means the native xlsx or docx bytes are converted once
            // more. The intermediate file name tells HeadlessFormatConverter which input format it
            // is receiving.
            val intermediateTarget = output.intermediateTarget
            if (intermediateTarget != null) {
                _state.update {
                    it.copy(
                        progressStage = 2,
                        processedPages = 0,
                        progressTotal = selectedCount,
                    )
                }
                val fileName = if (output.usesSheetPipeline) {
                    "intermediate.xlsx"
                } else {
                    "intermediate.docx"
                }
                resultBytes = HeadlessFormatConverter.convert(
                    app(),
                    conversion.docx,
                    fileName,
                    intermediateTarget,
                ).bytes
            }
            coroutineContext.ensureActive()
            // Checked again because the headless conversion can also return empty bytes.
            if (resultBytes.isEmpty()) {
                if (cancelRequested) {
                    markCancelled()
                } else {
                    fail(app().getString(R.string.convert_error_generic, VdNative.lastError()))
                }
                return
            }
            // Stage 3: saving the result.
            _state.update {
                // Stage 3 shows every selected page as processed while the file is being written.
                it.copy(
                    progressStage = 3,
                    processedPages = selectedCount,
                    progressTotal = selectedCount,
                    recognizedPages = conversion.recognizedPages,
                    recognizedCharacters = conversion.recognizedCharacters,
                )
            }

            val savedFile = withContext(Dispatchers.IO) {
                // resultFile is assigned as soon as the file exists, so the finally block can
                // delete it if a cancel arrives after the write.
                writeResult(resultBytes, metadata.name, output).also { resultFile = it }
            }
            // A cancel after the write throws here, goes to markCancelled, and then finally
            // removes the saved file because the status is not DONE.
            coroutineContext.ensureActive()
            _state.update {
                it.copy(
                    status = ConvertStatus.DONE,
                    processedPages = selectedCount,
                    progressTotal = selectedCount,
                    resultPath = savedFile.absolutePath,
                    resultName = savedFile.name,
                    resultSize = savedFile.length(),
                )
            }
        } catch (failure: InputTooLargeException) {
            // Thrown by the bounded readers when the actual bytes exceed the limit, even if the
            // reported size passed the check.
            fail(
                app().getString(
                    R.string.convert_error_too_large,
                    formatMegabytes(failure.limit),
                ),
            )
        } catch (failure: CancellationException) {
            // The status is set to CANCELLED and the exception is rethrown, so the coroutine
            // completes as cancelled.
            markCancelled()
            throw failure
        } catch (failure: Throwable) {
            // Any other error becomes ERROR, unless a cancel was requested, in which case fail()
            // ignores it.
            fail(app().getString(R.string.convert_error_generic, failure.message ?: ""))
        } finally {
            synchronized(handleLock) {
                // The ref is cleared under the lock, so cancel() can no longer reach a handle that
                // is about to be closed.
                handleRef.set(0L)
                if (handle != 0L) VdNative.pdfClose(handle)
            }
            // A file is kept only when the run reached DONE. A cancelled run leaves no partial
            // output behind.
            if (cancelRequested && _state.value.status != ConvertStatus.DONE) {
                resultFile?.delete()
            }
        }
    }

    private fun formatMegabytes(bytes: Long): String {
        // Integer division truncates. For example, 157,286,400 bytes gives "150 MB" and 1,000,000
        // bytes gives "0 MB".
        return "${bytes / (1024L * 1024L)} MB"
    }

    private suspend fun ocrToDocx(
        handle: Long,
        probe: IntArray,
        mode: OcrMode,
        selectedPages: IntArray,
    ): PdfOcrConversion {
        // Passes the current layout, content and keep options. The last lambda lets the converter
        // poll cancelRequested between its steps.
        return PdfOcrConverter().convert(
            handle,
            probe,
            _state.value.layoutMode.nativeValue,
            mode,
            selectedPages,
            _state.value.contentMode,
            _state.value.keepHeaderFooter,
            _state.value.keepTables,
            ::updateOcrProgress,
            { cancelRequested },
        )
    }

    private fun textToDocx(handle: Long, selectedPages: IntArray): ByteArray {
        // Converts text directly with the options taken from the current state. Native progress
        // stages go straight to updateOcrProgress.
        return VdNative.pdfToDocxOptions(
            handle,
            _state.value.layoutMode.nativeValue,
            selectedPages,
            _state.value.contentMode.nativeValue,
            _state.value.keepHeaderFooter,
            _state.value.keepTables,
            object : PdfProgressListener {
                override fun onProgress(stage: Int, done: Int, total: Int) =
                    updateOcrProgress(stage, done, total)
            },
        )
    }

    private fun tablesToXlsx(
        handle: Long,
        selectedPages: IntArray,
    ): ByteArray {
        // The selected table indices are sent sorted, so the native call receives ascending
        // indices whatever order they were toggled in.
        return VdNative.pdfToXlsxSelected(
            handle,
            selectedPages,
            _state.value.selectedTableIndices
                .sorted()
                .toIntArray(),
            object : PdfProgressListener {
                override fun onProgress(stage: Int, done: Int, total: Int) =
                    updateOcrProgress(stage, done, total)
            },
        )
    }

    private fun updateOcrProgress(stage: Int, done: Int, total: Int) {
        // After a cancel, progress updates are dropped so they cannot overwrite the cancelled
        // view.
        if (cancelRequested) return
        _state.update { it.copy(progressStage = stage, processedPages = done, progressTotal = total) }
    }

    private fun updateSlideProgress(progress: PdfSlidesProgress) {
        if (cancelRequested) return
        _state.update {
            // Slide progress is always shown as stage 2, with the converter's page and total.
            it.copy(progressStage = 2, processedPages = progress.page, progressTotal = progress.total)
        }
    }

    private fun updateRange(start: String, end: String) {
        // The raw strings are persisted unvalidated. They are resolved against the page count only
        // when an analysis or a conversion runs.
        if (_state.value.status != ConvertStatus.READY) return
        savedState[KEY_RANGE_START] = start
        savedState[KEY_RANGE_END] = end
        // For sheet outputs, a running analysis is stopped both as a coroutine and natively,
        // because its results would belong to the old range.
        if (_state.value.output.usesSheetPipeline) {
            tableAnalysisJob?.cancel()
            synchronized(handleLock) {
                val previousHandle = tableAnalysisHandleRef.getAndSet(0L)
                if (previousHandle != 0L) VdNative.pdfCancel(previousHandle)
            }
        }
        _state.update {
            it.copy(
                rangeStart = start,
                rangeEnd = end,
                error = null,
                // A table analysis made for the old range no longer applies.
                tableAnalysisStatus = if (it.output.usesSheetPipeline) {
                    TableAnalysisStatus.IDLE
                } else {
                    it.tableAnalysisStatus
                },
                tablePreviews = if (it.output.usesSheetPipeline) {
                    emptyList()
                } else {
                    it.tablePreviews
                },
                selectedTableIndices = if (it.output.usesSheetPipeline) {
                    emptySet()
                } else {
                    it.selectedTableIndices
                },
            )
        }
    }

    private fun markCancelled() {
        // Unlike fail(), this ignores cancelRequested and also clears any failure message set
        // before the cancel.
        _state.update { it.copy(status = ConvertStatus.CANCELLED, failureMessage = null) }
    }

    private fun fail(message: String) {
        // After a cancel request, failures are swallowed, so a cancelled run never ends in ERROR.
        if (cancelRequested) return
        _state.update { it.copy(status = ConvertStatus.ERROR, failureMessage = message) }
    }

    private fun app(): android.app.Application = getApplication()

    private fun fallbackName(uri: Uri): String {
        // Keeps the text after the last slash of the last path segment. For example, "a/b.pdf"
        // gives "b.pdf", and a null or blank segment gives "document.pdf".
        return uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
            ?: "document.pdf"
    }

    /**
     * Best-effort name and size of [uri]. A missing or blank name falls back
     * to the last path segment; a missing size stays unknown.
     */
    internal fun queryMetadata(uri: Uri): SourceMetadata {
        // runCatching turns any provider exception into the fallback name with an unknown size. A
        // null cursor or an empty cursor also falls back.
        return runCatching {
            app().contentResolver.query(
                uri,
                arrayOf(
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE,
                ),
                null,
                null,
                null,
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return@use null
                // getColumnIndex returns a negative value when the provider lacks the column, and
                // that column is then skipped.
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                val providerName = nameIndex.takeIf { it >= 0 }
                    ?.let(cursor::getString)
                    ?.takeIf { it.isNotBlank() }
                // A size column that is present but null stays unknown, rather than being read as
                // 0.
                val size = sizeIndex.takeIf { it >= 0 }
                    ?.takeIf { !cursor.isNull(it) }
                    ?.let(cursor::getLong)
                SourceMetadata(providerName ?: fallbackName(uri), size)
            }
        }.getOrNull() ?: SourceMetadata(fallbackName(uri), null)
    }

    internal fun readBounded(
        uri: Uri,
        maxBytes: Long,
        knownSize: Long?,
    ): ByteArray {
        val stream = app().contentResolver.openInputStream(uri)
            ?: throw IllegalStateException(app().getString(R.string.convert_error_read))
        // A known size that fits in an Int allows one exact allocation. Negative, missing or
        // larger sizes are streamed in chunks instead.
        return stream.use { input ->
            if (knownSize != null && knownSize >= 0L && knownSize <= Int.MAX_VALUE) {
                readKnownSize(input, knownSize.toInt(), maxBytes)
            } else {
                readUnknownSize(input, maxBytes)
            }
        }
    }

    private fun readKnownSize(
        input: InputStream,
        expectedSize: Int,
        maxBytes: Long,
    ): ByteArray {
        // A reported size over the limit fails before any allocation.
        if (expectedSize.toLong() > maxBytes) throw InputTooLargeException(maxBytes)
        val buffer = ByteArray(expectedSize)
        var copied = 0
        // Keeps filling the buffer until it is full or the stream ends early.
        while (copied < buffer.size) {
            val read = input.read(buffer, copied, buffer.size - copied)
            if (read < 0) break
            copied += read
        }
        // A provider whose coarse size undercounts the stream is read on and
        // bounded by actual bytes, not merely trusted because read() stopped.
        val next = input.read()
        // One extra byte means the reported size was too small. The remainder is then read with
        // the limit that is left.
        if (next >= 0) {
            if (copied + 1L > maxBytes) throw InputTooLargeException(maxBytes)
            val output = ByteArrayOutputStream(copied + 1)
            output.write(buffer, 0, copied)
            output.write(next)
            val rest = try {
                // The remaining allowance counts the extra byte. For example, with a limit of 100
                // and 60 bytes copied, the rest may be at most 39. The exception is rethrown with
                // the full limit so the message shows the real cap.
                readUnknownSize(input, maxBytes - copied - 1L)
            } catch (tooLarge: InputTooLargeException) {
                throw InputTooLargeException(maxBytes)
            }
            output.write(rest)
            return output.toByteArray()
        }
        // A stream shorter than reported returns a trimmed copy of the bytes actually read.
        return if (copied == buffer.size) buffer else buffer.copyOf(copied)
    }

    private fun readUnknownSize(input: InputStream, maxBytes: Long): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var total = 0L
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            total += read
            // The total is checked after each read, before anything is kept. For example, with a
            // limit of 10, reads of 8 and 8 bytes reach 16 and throw.
            if (total > maxBytes) throw InputTooLargeException(maxBytes)
            output.write(buffer, 0, read)
        }
        return output.toByteArray()
    }

    internal fun writeResult(
        bytes: ByteArray,
        sourceName: String,
        output: ConvertOutput,
    ): File {
        val directory = File(
            app().filesDir,
            "converted",
        )
        // Fails with IllegalStateException if the directory neither could be created nor already
        // exists.
        check(directory.mkdirs() || directory.isDirectory)
        // The last extension is removed and characters outside the allowed set are replaced. For
        // example, "Q1: plan.pdf" becomes "Q1_ plan". A name without a dot is kept whole, and an
        // empty result becomes "document".
        val base = sourceName.substringBeforeLast('.')
            .replace(Regex("[\\\\/:*?\"<>|]"), "_")
            .trim()
            .ifEmpty { "document" }
        var target = File(directory, "$base.${output.extension}")
        var number = 1
        // Existing files are never overwritten. For example, "plan.docx" is followed by "plan
        // (1).docx", then "plan (2).docx".
        while (target.exists()) {
            target = File(
                directory,
                "$base ($number).${output.extension}",
            )
            number++
        }
        // The temporary file lives in the target directory, so the rename stays on the same
        // filesystem.
        val temporaryFile = File.createTempFile(
            ".convert-",
            ".tmp",
            directory,
        )
        try {
            temporaryFile.writeBytes(bytes)
            // If the rename fails, the bytes are copied without overwriting, and the temporary
            // file must then be deleted or already gone.
            if (!temporaryFile.renameTo(target)) {
                temporaryFile.copyTo(target, overwrite = false)
                check(temporaryFile.delete() || !temporaryFile.exists())
            }
        } finally {
            // Ensures no temporary file remains, including when writing or copying throws.
            if (temporaryFile.exists()) temporaryFile.delete()
        }
        return target
    }

    private inline fun <reified E : Enum<E>> restoreEnum(
        key: String,
        fallback: E,
    ): E {
        // Any unknown or missing name returns the fallback, so enums saved under old names cannot
        // crash restoration.
        return savedState.get<String>(key)
            ?.let { runCatching { enumValueOf<E>(it) }.getOrNull() }
            ?: fallback
    }

    companion object {
        /** A table analysis ended: only the job that is still current clears the field; a newer one stays reachable. */
        @JvmStatic
        fun onAnalyzeJobCompleted(model: ConvertViewModel, completed: Job, cause: Throwable?) {
            if (model.tableAnalysisJob == completed) model.tableAnalysisJob = null
        }

        /** A conversion ended: only the job that is still current clears the field. */
        @JvmStatic
        fun onStartJobCompleted(model: ConvertViewModel, completed: Job, cause: Throwable?) {
            if (model.job === completed) model.job = null
        }

        /** The OCR progress of a conversion (see the instance step). */
        @JvmStatic
        fun updateOcrProgress(model: ConvertViewModel, stage: Int, done: Int, total: Int) =
            model.updateOcrProgress(stage, done, total)

        /**
         * Saved-state keys for each user option. Changing a key drops that option's saved value on
         * restore.
         */
        private const val KEY_RANGE_START = "convert_range_start"
        private const val KEY_RANGE_END = "convert_range_end"
        private const val KEY_LAYOUT = "convert_layout"
        private const val KEY_OUTPUT = "convert_output"
        private const val KEY_CONTENT_MODE = "convert_content_mode"
        private const val KEY_OCR_MODE = "convert_ocr_mode"
        private const val KEY_LAST_OCR_MODE = "convert_last_ocr_mode"
        private const val KEY_KEEP_HEADER_FOOTER = "convert_keep_header_footer"
        private const val KEY_KEEP_TABLES = "convert_keep_tables"
        private const val KEY_SLIDE_MODE = "convert_slide_mode"
        /**
         * Bit flag tested against each page's probe value to count scanned pages.
         */
        private const val PDF_PAGE_SCANNED = 0x1
    }
}
