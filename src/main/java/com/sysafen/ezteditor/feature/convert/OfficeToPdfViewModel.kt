/*
 * Drives converting one office document into a PDF. The source is read with a size cap, its format
 * is sniffed, and spreadsheets or presentations are opened once to list sheets or slides; the
 * result becomes a READY state the user can adjust. On convert, a background job is enqueued
 * through OfficeToPdfJobs, and its snapshots are mapped onto the same state. The job id and source
 * name are kept in SavedStateHandle so a recreated ViewModel reattaches to a running job instead
 * of analysing again. Only one coroutine, held in observerJob, feeds the state at a time.
 */
package com.sysafen.ezteditor.feature.convert

import android.app.Application
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.common.DocKind
import com.sysafen.ezteditor.core.engine.OfficePdfJobSnapshot
import com.sysafen.ezteditor.core.engine.OfficePdfJobStage
import com.sysafen.ezteditor.core.engine.OfficePdfJobState
import com.sysafen.ezteditor.core.engine.OfficePdfOptions
import com.sysafen.ezteditor.core.engine.OfficeToPdfConverter
import com.sysafen.ezteditor.core.engine.OfficeToPdfJobs
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.SlidesSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.CancellationException

class OfficeToPdfViewModel(
    app: Application,
    private val savedState: SavedStateHandle,
) : AndroidViewModel(app) {

    /**
     * The single source of truth for the screen; analysis replaces it wholesale, while every other
     * step edits it with copy inside update.
     */
    private val _state = MutableStateFlow(OfficePdfState())
    val state: StateFlow<OfficePdfState> = _state

    /**
     * Makes start act once per ViewModel instance; later calls are ignored even with a different
     * uri.
     */
    private var started = false
    /**
     * Analysing, enqueueing and observing each cancel this before launching, so an older coroutine
     * stops writing into the state.
     */
    private var observerJob: Job? = null

    fun start(uri: Uri) {
        if (started) return
        started = true

        // A stored id means a job was enqueued before this ViewModel was recreated; an unparsable
        // string yields null and falls back to a fresh analysis.
        val workId = savedState.get<String>(KEY_WORK_ID)?.let {
            runCatching { UUID.fromString(it) }.getOrNull()
        }
        if (workId != null) {
            // Analysis results are not rebuilt here, so family, sheets and slides keep their
            // defaults; only the saved name is restored and the job's snapshots fill in the rest.
            _state.update { current ->
                current.copy(
                    status = OfficePdfStatus.RUNNING,
                    stage = OfficePdfJobStage.QUEUED,
                    fileName = savedState.get<String>(KEY_SOURCE_NAME) ?: current.fileName,
                )
            }
            observe(workId)
        } else {
            analyze(uri)
        }
    }

    fun retry(uri: Uri) {
        // Retry applies only after a failure or a cancellation; in any other status it does
        // nothing.
        if (_state.value.status != OfficePdfStatus.ERROR &&
            _state.value.status != OfficePdfStatus.CANCELLED
        ) return
        observerJob?.cancel()
        observerJob = null
        // Forgetting the old id stops a later cancel from targeting a finished job.
        savedState.remove<String>(KEY_WORK_ID)
        // A null family means analysis never succeeded, so it runs again; otherwise the earlier
        // analysis and the user's selections are kept and the screen returns to READY.
        if (_state.value.family == null) {
            started = true
            analyze(uri)
        } else {
            _state.update { it.copy(status = OfficePdfStatus.READY, errorMessage = null) }
        }
    }

    fun cancel() {
        val workId = savedState.get<String>(KEY_WORK_ID)
            ?.let { runCatching { UUID.fromString(it) }.getOrNull() }
        // With no job id stored, only the local coroutine exists, so cancelling it is enough.
        if (workId == null) {
            observerJob?.cancel()
            _state.update { it.copy(status = OfficePdfStatus.CANCELLED) }
            return
        }
        // Errors from the job system are swallowed, and the state becomes CANCELLED either way.
        viewModelScope.launch {
            runCatching { OfficeToPdfJobs.cancel(getApplication(), workId) }
            savedState.remove<String>(KEY_WORK_ID)
            _state.update { it.copy(status = OfficePdfStatus.CANCELLED) }
        }
    }

    fun convert(uri: Uri) {
        val current = _state.value
        // Ignored unless the state is READY and canConvert holds; the options are built from the
        // current selections.
        if (current.status != OfficePdfStatus.READY || !current.canConvert) return
        enqueue(uri, current.toOptions())
    }

    private fun analyze(uri: Uri) {
        observerJob?.cancel()
        // The uri's last segment is only a provisional name until readSource finds the provider's
        // display name.
        _state.update {
            it.copy(
                status = OfficePdfStatus.ANALYZING,
                stage = OfficePdfJobStage.STAGING,
                fileName = uri.lastPathSegment?.substringAfterLast('/') ?: "document",
                errorMessage = null,
            )
        }

        // Parsing runs on Dispatchers.Default; readSource moves the actual I/O to Dispatchers.IO
        // itself.
        observerJob = viewModelScope.launch {
            try {
                val analysis = withContext(Dispatchers.Default) {
                    inspectSource(getApplication(), uri)
                }
                // Saved so that after recreation, while a job is still running, the screen can
                // still show the name.
                savedState.set(KEY_SOURCE_NAME, analysis.fileName)
                // Replaces the whole state with a fresh one built from the analysis.
                _state.value = OfficePdfState(
                    status = OfficePdfStatus.READY,
                    fileName = analysis.fileName,
                    fileSizeBytes = analysis.fileSizeBytes,
                    sourceKind = analysis.kind,
                    family = analysis.family,
                    sheets = analysis.sheets,
                    slides = analysis.slides,
                )
            } catch (t: Throwable) {
                // Rethrown so a cancel through observerJob is not reported as an analysis error.
                if (t is CancellationException) throw t
                // The IllegalStateExceptions thrown by inspectSource and readSource already carry
                // localized text; any other failure gets the generic analysis message.
                _state.update {
                    it.copy(
                        status = OfficePdfStatus.ERROR,
                        errorMessage = (t as? IllegalStateException)?.message
                            ?: text(R.string.office_pdf_error_analyze),
                    )
                }
            }
        }
    }

    /**
     * The analysis fields stay untouched, so a failed job can go back to READY with the same
     * selections.
     */
    private fun enqueue(uri: Uri, options: OfficePdfOptions) {
        observerJob?.cancel()
        _state.update {
            it.copy(
                status = OfficePdfStatus.RUNNING,
                stage = OfficePdfJobStage.STAGING,
                errorMessage = null,
            )
        }

        observerJob = viewModelScope.launch {
            try {
                val handle = OfficeToPdfJobs.enqueue(getApplication(), uri, options)
                // The id is saved before collecting, so if the process dies during the job, start
                // reattaches to it.
                savedState.set(KEY_WORK_ID, handle.id.toString())
                savedState.set(KEY_SOURCE_NAME, handle.sourceName)
                _state.update { it.copy(stage = OfficePdfJobStage.QUEUED, fileName = handle.sourceName) }
                // Suspends for as long as the job's flow emits; a failure thrown by the flow also
                // lands in the catch below as a scheduling error.
                collect(handle.id)
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                _state.update {
                    it.copy(
                        status = OfficePdfStatus.ERROR,
                        errorMessage = text(R.string.office_pdf_error_schedule),
                    )
                }
            }
        }
    }

    private fun observe(workId: UUID) {
        observerJob?.cancel()
        observerJob = viewModelScope.launch { collect(workId) }
    }

    private suspend fun collect(workId: UUID) {
        // From here on, every status change comes from job snapshots rather than from this class.
        OfficeToPdfJobs.observe(getApplication(), workId).collect { snapshot ->
            applySnapshot(snapshot)
        }
    }

    private fun applySnapshot(snapshot: OfficePdfJobSnapshot) {
        // For example, a FAILED snapshot gives ERROR with a generic message; retry then returns to
        // READY if analysis ran in this instance, or re-analyses after a resume, where family is
        // still null.
        when (snapshot.state) {
            OfficePdfJobState.QUEUED,
            OfficePdfJobState.RUNNING,
            -> _state.update {
                it.copy(status = OfficePdfStatus.RUNNING, stage = snapshot.stage, errorMessage = null)
            }
            // The result path and name come only from this snapshot; the earlier states leave them
            // unchanged.
            OfficePdfJobState.SUCCEEDED -> _state.update { current ->
                current.copy(
                    status = OfficePdfStatus.DONE,
                    stage = snapshot.stage,
                    resultPath = snapshot.resultPath,
                    resultName = snapshot.resultName,
                    // Fall back to the analysed kind when the snapshot reports none.
                    sourceKind = snapshot.sourceKind ?: current.sourceKind,
                    errorMessage = null,
                )
            }
            // The snapshot's stage is kept, which records where the job stopped.
            OfficePdfJobState.FAILED -> _state.update {
                it.copy(
                    status = OfficePdfStatus.ERROR,
                    stage = snapshot.stage,
                    errorMessage = text(R.string.office_pdf_error_conversion_failed),
                )
            }
            // A cancel reported by the job itself, independent of cancel() above.
            OfficePdfJobState.CANCELLED -> _state.update {
                it.copy(status = OfficePdfStatus.CANCELLED, stage = snapshot.stage)
            }
        }
    }

    /**
     * Reads the bytes, sniffs the format, checks support, then opens a sheet or slide session once
     * to collect choices and closes it again.
     */
    private suspend fun inspectSource(context: Context, uri: Uri): OfficePdfAnalysis {
        val (bytes, name) = readSource(context, uri)
        // Sniffing looks at both the content bytes and the display name.
        var kind = DocKind.sniff(ByteArrayInputStream(bytes), name)
        // Resolve a legacy compound file to its concrete format.
        if (kind == DocKind.LEGACY_CFB) {
            // sniffCfb returns an integer code; any code not listed keeps LEGACY_CFB, which then
            // goes to the support check unchanged.
            kind = when (SheetSession.sniffCfb(bytes)) {
                1 -> DocKind.DOC
                2 -> DocKind.XLS
                3 -> DocKind.PPT
                4 -> DocKind.HWP
                else -> kind
            }
        }

        if (!OfficeToPdfConverter.isSupported(kind)) {
            val fallback = text(R.string.office_pdf_unknown_extension)
            // For example, "report.key" gives "KEY"; a name with no dot uses the uppercased
            // fallback text instead.
            val extension = name.substringAfterLast('.', fallback).uppercase(java.util.Locale.ROOT)
            throw IllegalStateException(text(R.string.office_pdf_error_unsupported_format, extension))
        }

        return when (kind) {
            DocKind.XLSX, DocKind.XLS, DocKind.CSV, DocKind.ODS -> {
                val session = when (kind) {
                    DocKind.XLS -> SheetSession.openXls(context, bytes)
                    DocKind.CSV -> SheetSession.openCsv(
                        context,
                        bytes.toString(Charsets.UTF_8).removePrefix("\uFEFF"),
                        name,
                    )
                    DocKind.ODS -> SheetSession.openOds(context, bytes, name)
                    else -> SheetSession.openXlsx(context, bytes)
                } ?: throw IllegalStateException(text(R.string.office_pdf_error_open_sheet))

                // The finally block closes the session even when reading the metadata throws.
                try {
                    val meta = session.refreshMeta()
                    OfficePdfAnalysis(
                        fileName = name,
                        fileSizeBytes = bytes.size.toLong(),
                        kind = kind,
                        family = OfficeInputFamily.SHEETS,
                        sheets = meta.sheets.mapIndexed { index, sheet ->
                            OfficeSheetChoice(
                                index = index,
                                name = sheet.name,
                                rowCount = (sheet.maxRow + 1).coerceAtLeast(0),
                                colCount = (sheet.maxCol + 1).coerceAtLeast(0),
                                state = sheet.state,
                                selected = sheet.state.lowercase(java.util.Locale.ROOT) == "visible",
                            )
                        },
                    )
                } finally {
                    session.close()
                }
            }

            DocKind.PPT, DocKind.PPTX, DocKind.ODP -> {
                val session = when (kind) {
                    DocKind.PPT -> SlidesSession.openPpt(context, bytes)
                    DocKind.ODP -> SlidesSession.openOdp(context, bytes)
                    else -> SlidesSession.openPptx(context, bytes)
                } ?: throw IllegalStateException(text(R.string.office_pdf_error_open_slides))

                try {
                    val meta = session.refreshMeta()
                    OfficePdfAnalysis(
                        fileName = name,
                        fileSizeBytes = bytes.size.toLong(),
                        kind = kind,
                        family = OfficeInputFamily.SLIDES,
                        slides = List(meta.count) { index -> OfficeSlideChoice(index, true) },
                    )
                } finally {
                    session.close()
                }
            }

            else -> OfficePdfAnalysis(
                fileName = name,
                fileSizeBytes = bytes.size.toLong(),
                kind = kind,
                family = OfficeInputFamily.WRITER,
            )
        }
    }

    private suspend fun readSource(context: Context, uri: Uri): Pair<ByteArray, String> = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        val displayName = runCatching {
            // The name comes from the provider's DISPLAY_NAME column; if the query fails or has no
            // row, the last path segment and then "document" are used.
            resolver.query(uri, null, null, null, null)?.use { cursor ->
                val column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
            }
        }.getOrNull() ?: uri.lastPathSegment?.substringAfterLast('/') ?: "document"

        // The cap is a third of the heap, kept between 32 and 256 MiB; for example, a 192 MiB heap
        // gives 64 MiB and a 1 GiB heap gives 256 MiB.
        val maxBytes = minOf(
            MAX_ANALYZE_BYTES,
            maxOf(MIN_ANALYZE_BYTES, Runtime.getRuntime().maxMemory() / 3L),
        )
        // -1 stands for an unknown length, including when the descriptor cannot be opened.
        val declaredSize = runCatching {
            resolver.openAssetFileDescriptor(uri, "r")?.use { it.length }
        }.getOrNull() ?: -1L
        // Rejects a file that is clearly too large before any bytes are read.
        if (declaredSize > maxBytes) {
            throw IllegalStateException(text(R.string.office_pdf_error_too_large, toMiB(declaredSize)))
        }

        resolver.openInputStream(uri)?.use { input ->
            val initial = if (declaredSize in 1..Int.MAX_VALUE.toLong()) declaredSize.toInt() else 65536
            val output = ByteArrayOutputStream(initial)
            val buffer = ByteArray(65536)
            var total = 0L
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                total += read
                // The count is checked while reading because the declared length may be missing or
                // wrong; reading stops as soon as the cap is passed.
                if (total > maxBytes) {
                    throw IllegalStateException(text(R.string.office_pdf_error_too_large, toMiB(total)))
                }
                output.write(buffer, 0, read)
            }
            val bytes = output.toByteArray()
            // An empty stream is rejected here, so sniffing always receives at least one byte.
            if (bytes.isEmpty()) throw IllegalStateException(text(R.string.office_pdf_error_empty_source))
            Pair(bytes, displayName)
        } ?: throw IllegalStateException(text(R.string.office_pdf_error_read_source))
    }

    private fun text(id: Int, vararg args: Any): String =
        getApplication<Application>().getString(id, *args)

    fun setSheetSelected(index: Int, selected: Boolean) {
        if (_state.value.status != OfficePdfStatus.READY) return
        _state.update { current ->
            current.copy(
                sheets = current.sheets.map { sheet ->
                    if (sheet.index == index && (!sheet.hidden || current.includeHiddenSheets)) {
                        sheet.copy(selected = selected)
                    } else {
                        sheet
                    }
                },
            )
        }
    }

    fun setAllSheetsSelected(selected: Boolean) {
        if (_state.value.status != OfficePdfStatus.READY) return
        _state.update { current ->
            current.copy(
                sheets = current.sheets.map { sheet ->
                    if (sheet.hidden && !current.includeHiddenSheets) {
                        sheet.copy(selected = false)
                    } else {
                        sheet.copy(selected = selected)
                    }
                },
            )
        }
    }

    fun setIncludeHiddenSheets(include: Boolean) {
        if (_state.value.status != OfficePdfStatus.READY) return
        _state.update { current ->
            current.copy(
                includeHiddenSheets = include,
                sheets = if (include) {
                    current.sheets
                } else {
                    current.sheets.map { sheet -> if (sheet.hidden) sheet.copy(selected = false) else sheet }
                },
            )
        }
    }

    fun setUsePrintAreas(usePrintAreas: Boolean) {
        // Option changes are accepted only while READY, as with every other setter here.
        if (_state.value.status == OfficePdfStatus.READY) {
            _state.update { it.copy(usePrintAreas = usePrintAreas) }
        }
    }

    fun setSlideSelected(index: Int, selected: Boolean) {
        if (_state.value.status != OfficePdfStatus.READY) return
        _state.update { current ->
            current.copy(
                slides = current.slides.map { slide ->
                    if (slide.index == index) slide.copy(selected = selected) else slide
                },
            )
        }
    }

    fun setAllSlidesSelected(selected: Boolean) {
        if (_state.value.status != OfficePdfStatus.READY) return
        _state.update { current ->
            current.copy(slides = current.slides.map { it.copy(selected = selected) })
        }
    }

    fun setIncludeNotes(include: Boolean) {
        if (_state.value.status == OfficePdfStatus.READY) {
            _state.update { it.copy(includeNotes = include) }
        }
    }

    /**
     * Rounds up to whole MiB; for example, 1 byte gives 1, and 300 MiB plus one byte gives 301.
     */
    private fun toMiB(bytes: Long): Long = (bytes + MIB - 1L) / MIB

    companion object {
        /**
         * Keys for the job id and source name, which outlive process death through
         * SavedStateHandle.
         */
        private const val KEY_WORK_ID = "office_pdf_work_id"
        private const val KEY_SOURCE_NAME = "office_pdf_source_name"
        private const val MIB = 1024L * 1024L
        /**
         * Lower and upper bounds for the heap-based read cap computed in readSource.
         */
        private const val MIN_ANALYZE_BYTES = 32L * MIB
        private const val MAX_ANALYZE_BYTES = 256L * MIB
    }

}
