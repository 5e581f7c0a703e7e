/*
 * Copies a picked document into a private per-job directory and schedules an OfficeToPdfWorker
 * request that reads it from there. The random job id serves as both the WorkManager id and the
 * directory name, which is how cancel and the orphan sweep find a job's files. Every request joins
 * one unique work chain, so conversions run one after another. observe turns WorkInfo updates into
 * OfficePdfJobSnapshot values, and cancel stops the work and removes its directory.
 */
package com.sysafen.ezteditor.core.engine

import android.content.Context
import android.net.Uri
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.sysafen.ezteditor.core.common.DocKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

/**
 * Enqueues office-to-PDF conversions through WorkManager and maps their WorkManager
 * state into snapshots.
 *
 * The entire enqueue path is serialized behind [enqueueMutex] (see [enqueue]).
 */
object OfficeToPdfJobs {
    /**
     * 128 KiB per read while staging the input.
     */
    private const val COPY_BUFFER_BYTES = 131_072
    private const val INPUT_FILE = "source.bin"
    private const val JOBS_DIR = "office-pdf-jobs"
    private const val TAG_ALL = "office-to-pdf"
    private const val TAG_JOB_PREFIX = "office-to-pdf:"
    private const val MIB = 1_048_576L
    /**
     * Floor of 32 MiB for the input limit, used even when a third of the heap is smaller.
     */
    private const val MIN_INPUT_ALLOWANCE = 32 * MIB
    /**
     * Ceiling of 256 MiB for the input limit, however large the heap is.
     */
    private const val MAX_INPUT_HARD = 256 * MIB

    /**
     * Serializes enqueue calls.
     */
    private val enqueueMutex = Mutex()

    suspend fun enqueue(
        context: Context,
        uri: Uri,
        options: OfficePdfOptions = OfficePdfOptions(),
    ): OfficePdfJobHandle {
        // The lock covers staging and enqueueing. Without it, another call's orphan sweep could
        // delete this job's directory before its work is enqueued, because the sweep keeps only
        // directories of work WorkManager already knows.
        enqueueMutex.withLock {
            return withContext(Dispatchers.IO) {
                val app = context.applicationContext
                // The sweep runs before this job's directory exists, so it cannot remove it.
                cleanupOrphanedJobInputs(app)
                val id = UUID.randomUUID()
                // Tries the provider's display name first, then the last path segment, then
                // "document", each cut to 240 characters.
                val sourceName = displayName(app, uri)?.take(240)
                    ?: uri.lastPathSegment?.substringAfterLast('/')?.take(240)
                    ?: "document"
                val jobDir = jobDir(app, id)
                // mkdirs returns false if the directory already exists, so only a missing
                // directory counts as failure.
                if (!jobDir.mkdirs() && !jobDir.isDirectory) {
                    throw OfficePdfJobException("Cannot create the conversion workspace.")
                }

                val input = File(jobDir, INPUT_FILE)
                try {
                    stageInput(app, uri, input)

                    // These keys make up the whole input the worker receives. The sheet and slide
                    // selections are passed as string arrays.
                    val data = workDataOf(
                        "input_path" to input.absolutePath,
                        "source_name" to sourceName,
                        "selected_sheets" to options.sheets.toTypedArray(),
                        "include_hidden_sheets" to options.includeHiddenSheets,
                        "use_print_areas" to options.usePrintAreas,
                        "selected_slides" to options.slides.toTypedArray(),
                        "include_notes" to options.includeNotes,
                    )
                    // setId makes the WorkManager id equal the directory name. The request waits
                    // while storage is low, and it runs as normal work when the expedited quota is
                    // used up.
                    val request = OneTimeWorkRequestBuilder<OfficeToPdfWorker>()
                        .setId(id)
                        .setInputData(data)
                        .setConstraints(Constraints.Builder().setRequiresStorageNotLow(true).build())
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .addTag(TAG_ALL)
                        .addTag(tagFor(id))
                        .build()
                    // APPEND_OR_REPLACE queues this request behind unfinished work of the same
                    // name, or starts a new chain if that work failed or was cancelled. Calling
                    // get() blocks until WorkManager confirms the enqueue, so a scheduling failure
                    // throws here.
                    WorkManager.getInstance(app)
                        .enqueueUniqueWork(
                            "office-to-pdf-serial-queue-v1",
                            ExistingWorkPolicy.APPEND_OR_REPLACE,
                            request,
                        )
                        .result
                        .get()
                    OfficePdfJobHandle(id, sourceName)
                } catch (error: Throwable) {
                    // Any failure, including cancellation, removes the directory together with any
                    // staged input.
                    jobDir.deleteRecursively()
                    // Cancellation and this object's own exceptions pass through unchanged.
                    // Anything else is wrapped with its message.
                    throw when (error) {
                        is CancellationException,
                        is OfficePdfJobException,
                            -> error
                        else -> OfficePdfJobException(
                            "Cannot schedule the conversion: ${error.message ?: "unknown error"}",
                            error,
                        )
                    }
                }
            }
        }
    }

    /**
     * filterNotNull drops the nulls the flow emits while no work with this id exists.
     */
    fun observe(
        context: Context,
        id: UUID,
    ): Flow<OfficePdfJobSnapshot> =
        WorkManager.getInstance(context.applicationContext)
            .getWorkInfoByIdFlow(id)
            .filterNotNull()
            .map { it.toSnapshot() }

    suspend fun cancel(
        context: Context,
        id: UUID,
    ) {
        withContext(Dispatchers.IO) {
            val app = context.applicationContext
            // Waits for the cancellation to be recorded before deleting the job's files.
            WorkManager.getInstance(app).cancelWorkById(id).result.get()
            jobDir(app, id).deleteRecursively()
        }
    }

    internal fun tagFor(id: UUID): String = TAG_JOB_PREFIX + id

    internal fun jobDir(context: Context, id: UUID): File =
        File(File(context.filesDir, JOBS_DIR), id.toString())

    /** A third of the heap, kept between the minimum allowance and the hard cap. */
    internal fun maxSafeInputBytes(): Long =
        minOf(MAX_INPUT_HARD, maxOf(MIN_INPUT_ALLOWANCE, Runtime.getRuntime().maxMemory() / 3))

    /** Deletes job directories that no unfinished conversion job still refers to. */
    private fun cleanupOrphanedJobInputs(context: Context) {
        val workManager = WorkManager.getInstance(context)
        // If the tag query fails, nothing is deleted, because the active jobs are unknown.
        val activeIds = runCatching {
            workManager.getWorkInfosByTag(TAG_ALL)
                .get()
                .asSequence()
                .filter { !it.state.isFinished }
                .map { it.id.toString() }
                .toHashSet()
        }.getOrNull() ?: return
        // listFiles returns null when the jobs folder has never been created.
        val dirs = File(context.filesDir, JOBS_DIR).listFiles() ?: return
        // Directory names are compared with work ids as strings, matching the layout built by
        // jobDir.
        dirs.filter { it.isDirectory && !activeIds.contains(it.name) }
            .forEach { it.deleteRecursively() }
    }

    private fun displayName(context: Context, uri: Uri): String? =
        runCatching {
            // A null cursor, an empty cursor or a missing column yields null, and any exception is
            // turned into null as well.
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex("_display_name")
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        }.getOrNull()

    /** Copies the source into a temporary file next to [target], then renames it into place. */
    private suspend fun stageInput(context: Context, uri: Uri, target: File) {
        // The size is checked twice. The declared length rejects large files early, but it can be
        // unknown (-1) or wrong, so the bytes are also counted during the copy.
        val limit = maxSafeInputBytes()
        val declaredLength = runCatching {
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length }
        }.getOrNull() ?: -1L
        if (declaredLength > limit) {
            throw inputTooLarge(declaredLength, limit)
        }
        // The partial file sits in the same directory as the target, so the final step is a rename
        // within one directory.
        val partial = File(target.parentFile, "$INPUT_FILE.part")
        // Clears a leftover partial file before writing a new one.
        partial.delete()
        try {
            val source = context.contentResolver.openInputStream(uri)
                ?: throw OfficePdfJobException("Cannot read the selected file.")
            source.use { stream ->
                FileOutputStream(partial).use { out ->
                    val buffer = ByteArray(COPY_BUFFER_BYTES)
                    var total = 0L
                    while (true) {
                        // Lets a cancelled caller stop the copy between reads.
                        coroutineContext.ensureActive()
                        val read = stream.read(buffer)
                        if (read < 0) break
                        total += read
                        // The check runs before the write. With a 32 MiB limit, a chunk that
                        // brings the total one byte past 33,554,432 throws, and that chunk is
                        // never written.
                        if (total > limit) {
                            throw inputTooLarge(total, limit)
                        }
                        out.write(buffer, 0, read)
                    }
                    // Forces the bytes to disk before the rename publishes the file.
                    out.fd.sync()
                }
            }
            if (!partial.renameTo(target)) {
                throw OfficePdfJobException("Cannot finalize the staged input file.")
            }
        } finally {
            // After a successful rename this deletes nothing. After a failure it removes the
            // incomplete copy.
            partial.delete()
        }
    }

    /**
     * Both sizes are rounded up. For example, 33,554,433 bytes is reported as 33 MB.
     */
    private fun inputTooLarge(bytes: Long, limit: Long): OfficePdfJobException =
        OfficePdfJobException(
            "The source file is too large to convert safely (${toMiB(bytes)} MB; safe limit ${toMiB(limit)} MB).",
        )

    /** Rounds up to whole mebibytes. */
    private fun toMiB(bytes: Long): Long = (bytes + MIB - 1) / MIB

    private fun WorkInfo.toSnapshot(): OfficePdfJobSnapshot {
        // Uses the stage the worker reports in its progress. If that name is missing or
        // unrecognized, it shows CONVERTING while running and QUEUED otherwise.
        val stage = progress.getString("stage")
            ?.let { runCatching { OfficePdfJobStage.valueOf(it) }.getOrNull() }
            ?: if (state == WorkInfo.State.RUNNING) OfficePdfJobStage.CONVERTING else OfficePdfJobStage.QUEUED
        // Null when the worker reported no kind or an unknown one.
        val sourceKind = outputData.getString("source_kind")
            ?.let { runCatching { DocKind.valueOf(it) }.getOrNull() }
        val jobState = when (state) {
            WorkInfo.State.ENQUEUED -> OfficePdfJobState.QUEUED
            WorkInfo.State.RUNNING -> OfficePdfJobState.RUNNING
            // The worker ends a failed conversion as succeeded with an error, so its chain goes on.
            WorkInfo.State.SUCCEEDED -> if (outputData.getString("error") == null) OfficePdfJobState.SUCCEEDED else OfficePdfJobState.FAILED
            WorkInfo.State.FAILED -> OfficePdfJobState.FAILED
            // BLOCKED work is waiting on earlier work in the chain, so it is shown as queued.
            WorkInfo.State.BLOCKED -> OfficePdfJobState.QUEUED
            WorkInfo.State.CANCELLED -> OfficePdfJobState.CANCELLED
        }
        // The result path, name and error come from the output data, so each is null whenever the
        // worker did not set it.
        return OfficePdfJobSnapshot(
            id,
            jobState,
            stage,
            outputData.getString("result_path"),
            outputData.getString("result_name"),
            sourceKind,
            outputData.getString("error"),
        )
    }
}
