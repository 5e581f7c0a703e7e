/*
 * Copies a document from a content URI into a per-job directory under the app's files directory
 * and schedules a WorkManager conversion whose work id equals that directory's name. It also
 * reports each job's progress as snapshots and cancels jobs. Every enqueue is appended to one
 * unique work name, so conversions run one after another. Enqueues are serialized by a mutex, and
 * each one first deletes job directories that no unfinished tagged work still refers to. Each
 * request is tagged with its job id and its target, and the target tag lets a snapshot recover the
 * target from WorkInfo alone.
 */
package com.sysafen.ezteditor.core.engine

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Schedules, observes and cancels format conversions run by [FormatConversionWorker] through
 * WorkManager. Each job's input is staged in its own private directory.
 */
object FormatConversionJobs {
    private const val JOBS_DIR = "format-conversion-jobs"
    private const val INPUT_FILE = "source.bin"
    private const val TAG_ALL = "format-conversion"
    private const val TAG_JOB_PREFIX = "format-conversion:"
    private const val TAG_TARGET_PREFIX = "format-target:"
    private const val COPY_BUFFER_BYTES = 128 * 1024
    private const val MAX_SOURCE_NAME_CHARS = 240

    private const val MIN_INPUT_ALLOWANCE = 32L * 1024 * 1024
    private const val MAX_INPUT_HARD = 256L * 1024 * 1024
    private const val MIB = 1024 * 1024L
    /**
     * Serializes enqueue so that one call's orphan cleanup cannot delete a directory another call
     * is still staging, since that directory has no work record until its enqueue finishes.
     */
    private val enqueueMutex = Mutex()

    /**
     * How long observe waits on a null WorkInfo before it reports the job as missing.
     */
    private const val WORK_LOOKUP_GRACE_MS = 2_000L

    /**
     * Input size limit: a third of the app heap, clamped between 32 MiB and 256 MiB.
     */
    private fun maxSafeInputBytes(): Long {
        // Example: a 512 MiB heap gives about 170 MiB, a 64 MiB heap is raised to 32 MiB, and a 1
        // GiB heap is capped at 256 MiB.
        val heap = Runtime.getRuntime().maxMemory()
        return minOf(MAX_INPUT_HARD, maxOf(MIN_INPUT_ALLOWANCE, heap / 3))
    }

    private fun inputTooLarge(observed: Long, limit: Long): FormatJobException =
        FormatJobException(
            "The source file is too large to convert safely (" +
                "${observed.toMiB()} MB; safe limit ${limit.toMiB()} MB).",
        )

    /**
     * Rounds up to whole MiB: 1 byte gives 1, exactly 1 MiB gives 1, and 1 MiB plus one byte gives
     * 2.
     */
    private fun Long.toMiB(): Long = (this + MIB - 1) / MIB

    private fun toSnapshot(info: WorkInfo): FormatJobSnapshot = snapshotForWork(
        id = info.id,
        workState = info.state,
        tags = info.tags,
        progressData = info.progress,
        outputData = info.outputData,
    )

    /** Tag identifying the work of one conversion job. */
    internal fun tagFor(id: UUID): String = TAG_JOB_PREFIX + id

    /**
     * snapshotForWork reads this tag back to recover the target, since WorkInfo carries no input
     * data.
     */
    internal fun targetTag(target: ConversionTarget): String = TAG_TARGET_PREFIX + target.name

    /** Private workspace holding the staged input of one conversion job. */
    internal fun jobDir(context: Context, id: UUID): File =
        File(File(context.filesDir, JOBS_DIR), id.toString())

    /** Failed snapshot shown when WorkManager has no usable record of the job. */
    internal fun missingWorkSnapshot(id: UUID, target: ConversionTarget): FormatJobSnapshot =
        FormatJobSnapshot(
            id = id,
            state = FormatJobState.FAILED,
            stage = FormatJobStage.QUEUED,
            target = target,
            error = "The saved conversion task is no longer available. Please retry this file.",
        )

    /**
     * Best-effort display name from the content provider; null when it cannot be read.
     */
    private fun displayName(context: Context, uri: Uri): String? = runCatching {
        // Uses a null projection; a missing column gives index -1 and an empty cursor yields null,
        // and runCatching turns provider exceptions into null.
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
        }
    }.getOrNull()

    /** Copy through a cancellation-aware bounded buffer, then atomically expose the staged source. */
    private suspend fun stageInput(context: Context, uri: Uri, target: File) {
        val maxBytes = maxSafeInputBytes()
        // Best-effort size pre-check: when the provider reports a known length we reject before
        // reading a byte. Many providers do not expose one; the streaming
        // copy loop below enforces the same bound from the bytes actually read.
        val declaredSize = runCatching {
            // Falls back to -1 when the descriptor is null, cannot be opened or throws, and -1
            // never exceeds the limit, so an unknown size is only checked while copying.
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length }
        }.getOrNull() ?: -1L
        if (declaredSize > maxBytes) throw inputTooLarge(declaredSize, maxBytes)
        // The temporary sits beside the target so the final rename stays in one directory, and any
        // leftover from an earlier attempt is removed first.
        val partial = File(target.parentFile, "$INPUT_FILE.part").apply { delete() }
        try {
            val input = context.contentResolver.openInputStream(uri)
                ?: throw FormatJobException("Cannot read the selected file.")
            input.use { source ->
                partial.outputStream().use { output ->
                    val buffer = ByteArray(COPY_BUFFER_BYTES)
                    var copied = 0L
                    while (true) {
                        // Checks for cancellation between chunks, so a cancelled enqueue stops
                        // copying and leaves through the finally block.
                        coroutineContext.ensureActive()
                        val read = source.read(buffer)
                        if (read < 0) break
                        copied += read
                        // The check runs before the write, so the partial file never grows past
                        // the limit; with a 32 MiB limit the chunk that pushes the count past 32
                        // MiB is rejected unwritten.
                        if (copied > maxBytes) throw inputTooLarge(copied, maxBytes)
                        output.write(buffer, 0, read)
                    }
                    // Forces the bytes to disk before the rename, so the name the worker reads
                    // never points at unflushed content.
                    output.fd.sync()
                }
            }
            // renameTo reports failure by returning false rather than by throwing, so the result
            // is checked explicitly.
            if (!partial.renameTo(target)) throw FormatJobException("Cannot finalize the staged input file.")
        } finally {
            // Removes only an abandoned/rejected temporary; a successful rename has already moved it.
            partial.delete()
        }
    }

    /**
     * Stages the input and schedules its conversion. The returned handle can later be passed to
     * [observe]. Fails with [FormatJobException] when the work cannot be scheduled.
     */
    suspend fun enqueue(
        context: Context,
        uri: Uri,
        target: ConversionTarget,
        selectedSheet: Int = 0,
    ): FormatJobHandle = enqueueMutex.withLock {
        // Blocking provider I/O and the blocking future get() calls below run on the IO dispatcher
        // while the mutex is held.
        withContext(Dispatchers.IO) {
            val appContext = context.applicationContext
            cleanupOrphans(appContext)
            val id = UUID.randomUUID()
            // Fallback order: provider display name, then the text after the last slash of the
            // URI's last segment (for example "primary:Docs/report.xlsx" gives "report.xlsx"),
            // then "document"; both URI-derived names are cut to 240 characters.
            val name = displayName(appContext, uri)
                ?.take(MAX_SOURCE_NAME_CHARS)
                ?: uri.lastPathSegment
                    ?.substringAfterLast('/')
                    ?.take(MAX_SOURCE_NAME_CHARS)
                ?: "document"
            val dir = jobDir(appContext, id)
            // mkdirs returns false for an existing directory, so that case is accepted and only a
            // real failure throws.
            if (!dir.mkdirs() && !dir.isDirectory) {
                throw FormatJobException("Cannot create the conversion workspace.")
            }
            val sourceFile = File(dir, INPUT_FILE)
            try {
                stageInput(appContext, uri, sourceFile)
                // Using the job id as the work id ties the handle, the workspace name,
                // cleanupOrphans and cancel to one identifier.
                val request = OneTimeWorkRequestBuilder<FormatConversionWorker>()
                    .setId(id)
                    .setInputData(
                        workDataOf(
                            "format_input_path" to sourceFile.absolutePath,
                            "format_source_name" to name,
                            "format_target" to target.name,
                            "format_selected_sheet" to selectedSheet,
                        ),
                    )
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiresBatteryNotLow(false)
                            .setRequiresCharging(false)
                            .setRequiresDeviceIdle(false)
                            .setRequiresStorageNotLow(true)
                            .build(),
                    )
                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .addTag(TAG_ALL)
                    .addTag(tagFor(id))
                    .addTag(targetTag(target))
                    .build()
                // APPEND_OR_REPLACE chains the request after any pending conversion, or starts a
                // fresh chain when the existing one failed or was cancelled. Blocking on the
                // result turns a scheduling failure into an exception here.
                WorkManager.getInstance(appContext)
                    .enqueueUniqueWork("office-to-pdf-serial-queue-v1", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
                    .result
                    .get()
                FormatJobHandle(id = id, sourceName = name, target = target)
            } catch (e: CancellationException) {
                dir.deleteRecursively()
                throw e
            } catch (e: Throwable) {
                // Any other failure also removes the workspace and is surfaced as a
                // FormatJobException, keeping an existing one as it is and wrapping the rest with
                // their message.
                dir.deleteRecursively()
                when (e) {
                    is FormatJobException -> throw e
                    else -> throw FormatJobException(
                        "Cannot schedule the conversion: ${e.message ?: "unknown error"}",
                        e,
                    )
                }
            }
        }
    }

    /**
     * Cancels the job's work and deletes its private workspace.
     */
    suspend fun cancel(context: Context, id: UUID) {
        withContext(Dispatchers.IO) {
            val appContext = context.applicationContext
            // Waits until the cancellation is recorded before the staged input is deleted.
            WorkManager.getInstance(appContext)
                .cancelWorkById(id)
                .result
                .get()
            jobDir(appContext, id).deleteRecursively()
        }
    }

    /**
     * Observe the job scheduled by [enqueue]. When WorkManager still has no record of it after a
     * short grace period, or the lookup itself fails, a failed snapshot is emitted instead.
     */
    fun observe(
        context: Context,
        id: UUID,
        targetHint: ConversionTarget = ConversionTarget.DOCX,
    ): Flow<FormatJobSnapshot> {
        val appContext = context.applicationContext
        // transformLatest cancels a pending grace delay when a real WorkInfo arrives, so a missing
        // snapshot is emitted only if the record stays null for the whole grace period. The hint
        // sets only the target of that missing snapshot. Errors from the lookup flow become a
        // missing snapshot, and distinctUntilChanged drops consecutive equal snapshots.
        return WorkManager.getInstance(appContext).getWorkInfoByIdFlow(id)
            .transformLatest { info -> if (info != null) emit(toSnapshot(info)) else { delay(WORK_LOOKUP_GRACE_MS); emit(missingWorkSnapshot(id, targetHint)) } }
            .catch { emit(missingWorkSnapshot(id, targetHint)) }
            .distinctUntilChanged()
    }

    internal fun snapshotForWork(
        id: UUID,
        workState: WorkInfo.State,
        tags: Set<String>,
        progressData: Data,
        outputData: Data,
    ): FormatJobSnapshot {
        // A missing target tag or an unknown enum name falls back to DOCX.
        val targetName = tags.firstOrNull { it.startsWith(TAG_TARGET_PREFIX) }
            ?.removePrefix(TAG_TARGET_PREFIX)
        val target = targetName
            ?.let { runCatching { ConversionTarget.valueOf(it) }.getOrNull() }
            ?: ConversionTarget.DOCX
        val outputStage = outputData.getString("format_stage")
            ?.let { runCatching { FormatJobStage.valueOf(it) }.getOrNull() }
        val progressStage = progressData.getString("format_stage")
            ?.let { runCatching { FormatJobStage.valueOf(it) }.getOrNull() }
        // The stage reported in output data wins over progress data; with neither, a RUNNING job
        // shows CONVERTING and any other state shows QUEUED.
        val stage = outputStage
            ?: progressStage
            ?: if (workState == WorkInfo.State.RUNNING) FormatJobStage.CONVERTING else FormatJobStage.QUEUED
        // Output values take precedence over progress values, and the same fallback is used for
        // the result path and name.
        val workerError = outputData.getString("format_error")
            ?: progressData.getString("format_error")
        return FormatJobSnapshot(
            id = id,
            state = when (workState) {
                // A run that finished successfully but reported an error is shown as failed.
                WorkInfo.State.SUCCEEDED -> if (workerError == null) FormatJobState.SUCCEEDED else FormatJobState.FAILED
                WorkInfo.State.FAILED -> FormatJobState.FAILED
                WorkInfo.State.CANCELLED -> FormatJobState.CANCELLED
                WorkInfo.State.RUNNING -> FormatJobState.RUNNING
                // The when is exhaustive over WorkInfo.State, so a state added to that enum would
                // stop this from compiling.
                WorkInfo.State.ENQUEUED, WorkInfo.State.BLOCKED -> FormatJobState.QUEUED
            },
            stage = stage,
            target = target,
            resultPath = outputData.getString("format_result_path")
                ?: progressData.getString("format_result_path"),
            resultName = outputData.getString("format_result_name")
                ?: progressData.getString("format_result_name"),
            error = workerError,
        )
    }

    /**
     * Deletes job directories that no unfinished conversion work refers to. Nothing is deleted
     * when the work lookup fails.
     */
    private fun cleanupOrphans(context: Context) {
        val workManager = WorkManager.getInstance(context)
        // Collects ids of tagged work that has not finished; if the lookup throws, cleanup returns
        // without deleting anything.
        val live = runCatching {
            workManager.getWorkInfosByTag(TAG_ALL).get()
                .asSequence()
                .filter { !it.state.isFinished }
                .map { it.id.toString() }
                .toHashSet()
        }.getOrNull() ?: return
        // listFiles is null when the jobs directory does not exist yet. Directories of finished
        // jobs are deleted too, while plain files in it are left alone.
        File(context.filesDir, JOBS_DIR).listFiles()
            ?.filter { entry -> entry.isDirectory && entry.name !in live }
            ?.forEach { entry -> entry.deleteRecursively() }
    }
}
