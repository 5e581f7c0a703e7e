/*
 * Converts one staged Office file into a PDF as WorkManager background work. It checks that the
 * input path lies inside the job workspace, tries to run as a foreground task, and checks the
 * file's size and any ZIP metadata before reading the bytes into memory. The bytes go to
 * OfficeToPdfConverter, and the resulting PDF is published under the "converted" folder. Progress
 * is reported through the "stage" key. Errors also end the work as succeeded, carrying an "error"
 * key. Apart from the two early path-validation returns, every success or failure deletes the job
 * folder; cancellation leaves it in place.
 */
package com.sysafen.ezteditor.core.engine

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File
import java.util.concurrent.CancellationException
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class OfficeToPdfWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun getForegroundInfo(): ForegroundInfo = createForegroundInfo()

    override suspend fun doWork(): Result {
        val sourceName = inputData.getString("source_name") ?: "document"
        val inputPathValue = inputData.getString("input_path")
            ?: return failure("The staged input path is missing.")
        // An invalid path returns before jobDirectory is derived, so nothing is deleted for a path
        // that failed validation.
        val staged = try {
            validateStagedPath(inputPathValue)
        } catch (t: Throwable) {
            return failure(t.message ?: "Invalid staged input path.")
        }
        val jobDirectory = staged.parentFile
        // NonCancellable lets the recursive delete finish even when the surrounding coroutine has
        // already been cancelled.
        suspend fun cleanupJob() {
            jobDirectory?.let { directory ->
                withContext(NonCancellable + Dispatchers.IO) {
                    directory.deleteRecursively()
                }
            }
        }

        return try {
            // Fail once the work has already been started MAX_RUN_ATTEMPTS times.
            if (runAttemptCount >= MAX_RUN_ATTEMPTS) {
                failure("Conversion was stopped repeatedly; please try the file again.").also {
                    cleanupJob()
                }
            } else {
                promoteToForeground()

            setProgress(stageData(OfficePdfJobStage.CONVERTING))
            val source = withContext(Dispatchers.IO) {
                // A zero-length file is rejected here, before the size limit and the archive
                // checks run.
                if (!staged.isFile || staged.length() <= 0L) {
                    throw OfficePdfJobException("The staged input file is missing or empty.")
                }
                val limit = OfficeToPdfJobs.maxSafeInputBytes()
                if (staged.length() > limit) {
                    throw OfficePdfJobException("The source file exceeds the safe memory limit.")
                }
                // Archive metadata is checked before readBytes, so a package whose declared
                // expansion is too large never reaches the converter.
                preflightArchive(staged)
                staged.readBytes()
            }
            // A stop requested during the IO block ends the work here, before the conversion
            // starts.
            currentCoroutineContext().ensureActive()

            // Missing sheet or slide arrays become empty arrays. Print areas default to on; hidden
            // sheets and notes default to off.
            val options = OfficePdfOptions(
                sheets = inputData.getIntArray("selected_sheets") ?: intArrayOf(),
                includeHiddenSheets = inputData.getBoolean("include_hidden_sheets", false),
                usePrintAreas = inputData.getBoolean("use_print_areas", true),
                slides = inputData.getIntArray("selected_slides") ?: intArrayOf(),
                includeNotes = inputData.getBoolean("include_notes", false),
            )
            val converted = OfficeToPdfConverter.convert(
                context = applicationContext,
                bytes = source,
                sourceName = sourceName,
                options = options,
            )
            currentCoroutineContext().ensureActive()

            setProgress(stageData(OfficePdfJobStage.WRITING))
            val output = withContext(Dispatchers.IO) {
                writeResultAtomically(converted.bytes, converted.fileName)
            }
            // The success data records WRITING as the final stage next to the output path, the
            // output name and the detected source kind.
            val data = workDataOf(
                "result_path" to output.absolutePath,
                "result_name" to output.name,
                "source_kind" to converted.sourceKind.name,
                "stage" to OfficePdfJobStage.WRITING.name,
            )
            Result.success(data).also { cleanupJob() }
            }
        } catch (oom: OutOfMemoryError) {
            failure("Not enough memory to convert this file safely.").also {
                cleanupJob()
            }
        } catch (cancelled: CancellationException) {
            // The staged input is left in place when the work is stopped.
            throw cancelled
        } catch (t: Throwable) {
            // The full throwable is logged, but only the first MAX_ERROR_CHARS characters of its
            // message reach the result data.
            Log.e(TAG, "Office to PDF worker failed", t)
            failure(t.message?.take(MAX_ERROR_CHARS) ?: "Unknown conversion error").also {
                cleanupJob()
            }
        }
    }

    /**
     * Cancellation is always rethrown. Before Android 12 any other failure propagates to doWork's
     * catch-all and becomes an error result.
     */
    private suspend fun promoteToForeground() {
        try {
            setForeground(createForegroundInfo())
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (t: Throwable) {
            // Android 12+ can reject a foreground promotion (for example while
            // the app is in background-start restrictions). Do not make that an
            // opaque failure: continue as normal scheduled work.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) throw t
            Log.w(TAG, "Foreground promotion unavailable; continuing as scheduled work", t)
        }
    }

    private fun stageData(stage: OfficePdfJobStage): Data =
        workDataOf("stage" to stage.name)

    /**
     * The error ends the work as succeeded, so later jobs chained behind it in the serial queue
     * still run; OfficeToPdfJobs reads "error" to report it as failed.
     */
    private fun failure(message: String): Result =
        Result.success(workDataOf("error" to message.take(MAX_ERROR_CHARS)))

    /**
     * Returns true only when the first four bytes match the ZIP local file header signature. A
     * file shorter than four bytes, or a short single read, yields false.
     */
    private fun looksLikeZip(file: File): Boolean = file.inputStream().use { input ->
        val header = ByteArray(4)
        input.read(header) == 4 && header[0].toInt() == 0x50 &&
            header[1].toInt() == 0x4b && header[2].toInt() == 0x03 &&
            header[3].toInt() == 0x04
    }

    /**
     * canonicalFile resolves ".." segments and symlinks before the prefix test. The added
     * separator rejects both the root itself and a sibling such as "office-pdf-jobs-old".
     */
    private fun validateStagedPath(value: String): File {
        val root = File(applicationContext.filesDir, JOBS_DIR_NAME).canonicalFile
        val candidate = File(value).canonicalFile
        if (!candidate.path.startsWith(root.path + File.separator)) {
            throw OfficePdfJobException("The staged input path is outside the job workspace.")
        }
        return candidate
    }

    // Bound decompression metadata before the library expands untrusted archive
    // bytes.
    private fun preflightArchive(file: File) {
        // Files without the ZIP header skip every archive check.
        if (!looksLikeZip(file)) return
        // With maxMemory at 256 MiB, the total allowance is min(1 GiB, max(256 MiB, 512 MiB)) =
        // 512 MiB and the entry allowance is min(256 MiB, max(64 MiB, 128 MiB)) = 128 MiB.
        val runtime = Runtime.getRuntime().maxMemory()
        val totalAllowance = minOf(
            MAX_EXPANDED_HARD,
            maxOf(MIN_EXPANDED_ALLOWANCE, runtime * 2L),
        )
        val entryAllowance = minOf(
            MAX_ENTRY_HARD,
            maxOf(MIN_ENTRY_ALLOWANCE, runtime / 2L),
        )
        ZipFile(file).use { archive ->
            var entries = 0
            var declared = 0L
            // Sizes come from the archive's declared metadata, not from inflating the entries.
            // Directory entries count toward neither the entry limit nor the size total.
            for (entry in archive.entries()) {
                if (entry.isDirectory) continue
                entries += 1
                if (entries > MAX_ZIP_ENTRIES) {
                    throw OfficePdfJobException("The Office package contains too many entries.")
                }
                val size = entry.size
                // ZipEntry reports -1 for an unknown size; such entries count toward the entry
                // limit but not toward the byte total.
                if (size < 0L) continue
                if (size > entryAllowance) {
                    throw OfficePdfJobException("The Office package contains an oversized entry.")
                }
                declared += size
                if (declared > totalAllowance) {
                    throw OfficePdfJobException("The Office package expands beyond the safe memory limit.")
                }
                val compressed = entry.compressedSize
                // Integer division is used. A 64 MiB entry compressed to 200 KiB gives 65536 / 200
                // = 327, which is above 250 and is rejected; entries under 32 MiB are never
                // ratio-checked.
                if (size >= RATIO_CHECK_MIN_BYTES && compressed > 0L &&
                    size / compressed > MAX_COMPRESSION_RATIO
                ) {
                    throw OfficePdfJobException("The Office package has an unsafe compression ratio.")
                }
            }
        }
    }

    private fun createForegroundInfo(): ForegroundInfo {
        val manager = applicationContext.getSystemService(NotificationManager::class.java)
        // Creating a channel with an existing ID does not add a second channel, so repeating this
        // on every call is harmless.
        manager.createNotificationChannel(
            NotificationChannel(
                NOTIFICATION_CHANNEL,
                applicationContext.getString(R.string.office_pdf_notification_channel),
                NotificationManager.IMPORTANCE_LOW,
            )
        )
        // The notification's cancel action stops this work through WorkManager, using the worker's
        // UUID.
        val cancelIntent = WorkManager.getInstance(applicationContext)
            .createCancelPendingIntent(id)
        val notification = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle(applicationContext.getString(R.string.office_pdf_notification_title))
            .setContentText(applicationContext.getString(R.string.office_pdf_notification_text))
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(0, 0, true)
            .addAction(
                0,
                applicationContext.getString(R.string.office_pdf_notification_cancel),
                cancelIntent,
            )
            .build()
        // On the right-hand side, id still means the worker's UUID. Masking keeps the hash
        // non-negative, so IDs run from 4100 up to 0x0fffffff + 4100.
        val id = (id.hashCode() and 0x0fffffff) + NOTIFICATION_ID_BASE
        return ForegroundInfo(
            id,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
    }

    /** Publish to a temporary file and rename so an output handle never points at partial bytes. */
    private fun writeResultAtomically(bytes: ByteArray, displayName: String): File {
        val directory = File(applicationContext.filesDir, "converted").also {
            if (!it.mkdirs() && !it.isDirectory) {
                throw OfficePdfJobException("Cannot create output folder.")
            }
        }
        // Removing and re-adding the suffix guarantees exactly one ".pdf". If "Report.pdf" exists,
        // the next names tried are "Report (1).pdf" and then "Report (2).pdf".
        val base = OfficeToPdfConverter.outputName(displayName).removeSuffix(".pdf") + ".pdf"
        var target = File(directory, base)
        var index = 1
        while (target.exists()) {
            target = File(directory, "${base.removeSuffix(".pdf")} ($index).pdf")
            index++
        }
        // The temporary name uses the work ID, so concurrent workers never write the same part
        // file. Any leftover part file from an earlier attempt is removed first.
        val temporary = File(directory, ".$id.pdf.part").apply { delete() }
        try {
            temporary.outputStream().use { output ->
                output.write(bytes)
                // Syncing before the rename makes sure the bytes reach storage before the final
                // name becomes visible.
                output.fd.sync()
            }
            if (!temporary.renameTo(target)) {
                throw OfficePdfJobException("Cannot finalize the PDF output.")
            }
        } finally {
            // After a successful rename the temporary path no longer exists, so this delete only
            // removes a part file left behind by a failed write or rename.
            temporary.delete()
        }
        return target
    }

    companion object {
        private const val TAG = "OfficeToPdfWorker"
        private const val JOBS_DIR_NAME = "office-pdf-jobs"
        private const val NOTIFICATION_CHANNEL = "office-to-pdf"
        private const val NOTIFICATION_ID_BASE = 4_100
        /**
         * Caps error text both in the logged-failure path and inside failure(), which keeps the
         * result Data small.
         */
        private const val MAX_ERROR_CHARS = 1_500
        private const val MAX_ZIP_ENTRIES = 20_000
        private const val MAX_COMPRESSION_RATIO = 250L
        private const val MIB = 1024L * 1024L
        /**
         * Entries smaller than this skip the compression-ratio test.
         */
        private const val RATIO_CHECK_MIN_BYTES = 32L * 1024L * 1024L
        private const val MIN_EXPANDED_ALLOWANCE = 256L * 1024L * 1024L
        private const val MAX_EXPANDED_HARD = 1024L * 1024L * 1024L
        private const val MIN_ENTRY_ALLOWANCE = 64L * 1024L * 1024L
        private const val MAX_ENTRY_HARD = 256L * 1024L * 1024L
        private const val MAX_RUN_ATTEMPTS = 2
    }
}
