/*
 * Runs one staged document conversion as WorkManager background work. It checks that the staged
 * input lies inside the app's job workspace, promotes itself to a foreground notification, screens
 * zip packages against size and ratio limits, hands the bytes to HeadlessFormatConverter, and
 * writes the result into the "converted" folder under a name that does not collide. Progress is
 * published as a "format_stage" value and errors as "format_error". Missing input keys end in
 * Result.failure, while later errors end in Result.success carrying the error.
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
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class FormatConversionWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {
    /**
     * Returns the same notification that promoteToForeground sets, so both paths use one
     * notification id for this work.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo = createForegroundInfo()

    override suspend fun doWork(): Result {
        val originalName = inputData.getString("format_source_name") ?: "document"
        // An unknown name makes valueOf throw; runCatching turns that into null, so a bad value
        // ends the same way as a missing one.
        val target = inputData.getString("format_target")
            ?.let { runCatching { ConversionTarget.valueOf(it) }.getOrNull() }
            ?: return failure("The target format is missing or invalid.")
        // Defaults to the first sheet, 0, when the key is absent.
        val selectedSheet = inputData.getInt("format_selected_sheet", 0)
        val stagedInputPath = inputData.getString("format_input_path")
            ?: return failure("The staged input path is missing.")

        // Any exception from validation, including I/O errors while resolving canonical paths,
        // becomes a plain failure result carrying its message.
        val staged = try {
            validateStagedPath(stagedInputPath)
        } catch (failure: Throwable) {
            return failure(failure.message ?: "Invalid staged input path.")
        }
        // The job directory is the staged file's parent, and it is null-checked before deletion in
        // the finally block.
        val jobDirectory = staged.parentFile

        // The job directory is kept when a running conversion is cancelled, so a retry can reuse the staged input.
        var deleteJobDirectory = true
        try {
            // runAttemptCount starts at 0, so with MAX_RUN_ATTEMPTS at 2 the third run stops here;
            // the flag is still true, so the job directory is removed.
            if (runAttemptCount >= MAX_RUN_ATTEMPTS) {
                return terminalFailure("Conversion was stopped repeatedly; please try again.")
            }
            // From here on, a cancellation leaves the flag false and keeps the staged input; every
            // other exit sets it back to true.
            deleteJobDirectory = false
            promoteToForeground()

            setProgress(stageData(FormatJobStage.CONVERTING))

            // The zip screen runs before the whole file is read into memory, so its limits apply
            // before the converter expands anything.
            val bytes = withContext(Dispatchers.IO) {
                if (!staged.isFile || staged.length() <= 0L) {
                    throw FormatJobException("The staged input file is missing or empty.")
                }
                preflightArchive(staged)
                staged.readBytes()
            }
            // Cancellation is checked after the read and again after conversion, so a cancelled
            // job does not reach the write step.
            currentCoroutineContext().ensureActive()

            val converted = HeadlessFormatConverter.convert(
                applicationContext,
                bytes,
                originalName,
                target,
                selectedSheet
            )
            currentCoroutineContext().ensureActive()

            setProgress(stageData(FormatJobStage.WRITING))
            val outputFile = withContext(Dispatchers.IO) {
                writeResultAtomically(converted)
            }

            // No input key is given back: WorkManager merges this output over the input of the
            // next conversion in the chain, whose own target would then be replaced.
            val output = workDataOf(
                "format_result_path" to outputFile.absolutePath,
                "format_result_name" to outputFile.name,
                "format_stage" to FormatJobStage.WRITING.name
            )
            // Setting the output as progress too lets progress observers see the final path and
            // the WRITING stage.
            setProgress(output)
            deleteJobDirectory = true
            return Result.success(output)
        } catch (failure: CancellationException) {
            // Rethrown so that cancellation reaches WorkManager as cancellation rather than
            // becoming a terminal failure; the flag stays false, so the job directory survives.
            throw failure
        } catch (failure: OutOfMemoryError) {
            deleteJobDirectory = true
            return terminalFailure("Not enough memory to convert this file safely.")
        } catch (failure: Throwable) {
            deleteJobDirectory = true
            Log.e(TAG, "Format conversion worker failed", failure)
            return terminalFailure((failure.message ?: "Unknown conversion error").take(MAX_ERROR_CHARS))
        } finally {
            if (deleteJobDirectory && jobDirectory != null) {
                // NonCancellable lets the deletion finish even while the coroutine is being
                // cancelled.
                withContext(NonCancellable + Dispatchers.IO) {
                    jobDirectory.deleteRecursively()
                }
            }
        }
    }

    /**
     * On API 31 and later a refused foreground start is logged, and the work continues without
     * promotion. On older versions the failure propagates, and doWork reports it as a terminal
     * failure.
     */
    private suspend fun promoteToForeground() {
        try {
            setForeground(createForegroundInfo())
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Throwable) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                throw failure
            }
            Log.w(
                TAG,
                "Foreground promotion unavailable; continuing as scheduled work",
                failure
            )
        }
    }

    /**
     * Registering an existing channel id again does not add a second channel, so building this on
     * every call is harmless. The action cancels this work request by its id.
     */
    private fun createForegroundInfo(): ForegroundInfo {
        val manager = applicationContext.getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL,
            applicationContext.getString(R.string.format_notification_channel),
            NotificationManager.IMPORTANCE_LOW
        )
        manager.createNotificationChannel(channel)

        val cancelIntent = WorkManager.getInstance(applicationContext)
            .createCancelPendingIntent(id)
        val notification = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle(
                applicationContext.getString(R.string.format_notification_title)
            )
            .setContentText(
                applicationContext.getString(R.string.format_notification_text)
            )
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setProgress(0, 0, true)
            .addAction(
                0,
                applicationContext.getString(R.string.format_notification_cancel),
                cancelIntent
            )
            .build()

        // Masking with 0x0FFFFFFF keeps the hash non-negative and small enough that adding the
        // base cannot overflow; a hash of -1 gives 4_700 + 268_435_455 = 268_440_155.
        val notificationId = NOTIFICATION_ID_BASE + (id.hashCode() and 0x0FFFFFFF)
        return ForegroundInfo(
            notificationId,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        )
    }

    private fun stageData(stage: FormatJobStage): Data {
        return workDataOf("format_stage" to stage.name)
    }

    /**
     * Used only before the staged path is validated, so WorkManager marks the work failed; its
     * output carries only the truncated message.
     */
    private fun failure(message: String): Result {
        return Result.failure(
            workDataOf(
                "format_error" to message.take(MAX_ERROR_CHARS)
            )
        )
    }

    /**
     * Reports the error as a success with stage CONVERTING, so WorkManager neither retries the
     * work nor marks it failed. The error is also set as progress for live observers.
     */
    private suspend fun terminalFailure(message: String): Result {
        val data = workDataOf(
            "format_error" to message.take(MAX_ERROR_CHARS),
            "format_stage" to FormatJobStage.CONVERTING.name
        )
        setProgress(data)
        return Result.success(data)
    }

    private fun validateStagedPath(path: String): File {
        val root = File(applicationContext.filesDir, JOBS_DIR_NAME).canonicalFile
        val candidate = File(path).canonicalFile
        // Canonical paths resolve ".." and symbolic links first. Appending the separator rejects
        // the root itself and sibling folders whose names merely start with the root's name, such
        // as "format-conversion-jobs2".
        if (!candidate.path.startsWith("${root.path}${File.separator}")) {
            throw FormatJobException("The staged input path is outside the job workspace.")
        }
        return candidate
    }

    private fun writeResultAtomically(result: HeadlessConversionResult): File {
        val outputDirectory = File(applicationContext.filesDir, "converted")
        // mkdirs returns false when the folder already exists, so only a path that is still not a
        // directory counts as an error.
        if (!outputDirectory.mkdirs() && !outputDirectory.isDirectory) {
            throw FormatJobException("Cannot create output folder.")
        }

        // Strips any directory part and the last extension; a name such as "/a/.pdf" leaves an
        // empty base and falls back to "document".
        val safeBaseName = result.fileName
            .substringAfterLast('/')
            .substringAfterLast('\\')
            .substringBeforeLast('.')
            .ifEmpty { "document" }
        val extension = result.target.extension
        var outputFile = File(outputDirectory, "$safeBaseName.$extension")
        var duplicateIndex = 1
        // If "report.pdf" exists, the next candidates are "report (1).pdf", then "report (2).pdf",
        // and so on.
        // createNewFile reserves the name atomically, so concurrent workers never pick the same one.
        while (!outputFile.createNewFile()) {
            outputFile = File(outputDirectory, "$safeBaseName ($duplicateIndex).$extension")
            duplicateIndex++
        }

        // The temporary name uses the work id, so a leftover from an earlier attempt of the same
        // work is removed before writing.
        val temporary = File(outputDirectory, ".${id}.$extension.part")
        temporary.delete()
        try {
            FileOutputStream(temporary).use { stream ->
                stream.write(result.bytes)
                // sync forces the bytes to storage before the rename, so the file under the final
                // name is complete once it appears.
                stream.fd.sync()
            }
            // The rename replaces the empty file reserved by createNewFile above.
            if (!temporary.renameTo(outputFile)) {
                throw FormatJobException("Cannot finalize the output file.")
            }
        } catch (failure: Throwable) {
            // On any failure both the temporary file and the reserved empty output are removed, so
            // no empty placeholder is left behind.
            temporary.delete()
            outputFile.delete()
            throw failure
        }
        temporary.delete()
        return outputFile
    }

    private fun preflightArchive(file: File) {
        if (!file.looksLikeZip()) return
        // Allows twice the heap, but no less than 256 MiB and no more than 1 GiB: a 512 MiB heap
        // gives 1 GiB, and a 96 MiB heap gives 256 MiB.
        val uncompressedLimit = minOf(
            MAX_EXPANDED_HARD,
            maxOf(MIN_EXPANDED_ALLOWANCE, Runtime.getRuntime().maxMemory() * 2L)
        )
        var entries = 0
        var expanded = 0L
        ZipFile(file).use { zip ->
            val scanned = zip.entries()
            while (scanned.hasMoreElements()) {
                val entry = scanned.nextElement()
                if (entry.isDirectory) continue
                entries++
                if (entries > MAX_ZIP_ENTRIES) {
                    throw FormatJobException("The package contains too many entries.")
                }
                val entrySize = entry.size
                // Entries whose size is not recorded report -1 and skip both the size and ratio
                // checks.
                if (entrySize < 0L) continue
                if (entrySize > MAX_ENTRY_HARD) {
                    throw FormatJobException("The package contains an oversized entry.")
                }
                expanded += entrySize
                if (expanded > uncompressedLimit) {
                    throw FormatJobException("The package expands beyond the safe memory limit.")
                }
                val compressedSize = entry.compressedSize
                // The ratio uses integer division and is checked only for entries of at least 32
                // MiB: 64 MiB compressed to 200 KiB gives 327, which is above 250, so the package
                // is rejected.
                if (
                    entrySize >= RATIO_CHECK_MIN_BYTES &&
                    compressedSize > 0L &&
                    entrySize / compressedSize > MAX_COMPRESSION_RATIO
                ) {
                    throw FormatJobException("The package has an unsafe compression ratio.")
                }
            }
        }
    }

    private fun File.looksLikeZip(): Boolean {
        // Only the first four bytes are read; a file shorter than that is treated as not a zip and
        // skips the archive checks.
        FileInputStream(this).use { input ->
            val header = ByteArray(4)
            return input.read(header) == 4 &&
                header[0] == 'P'.code.toByte() &&
                header[1] == 'K'.code.toByte() &&
                header[2] == 3.toByte() &&
                header[3] == 4.toByte()
        }
    }

    internal companion object {
        private const val TAG = "FormatConversionWorker"
        private const val NOTIFICATION_CHANNEL = "format-conversions"
        private const val NOTIFICATION_ID_BASE = 4_700
        private const val JOBS_DIR_NAME = "format-conversion-jobs"
        private const val MAX_ERROR_CHARS = 1_500
        private const val MIB = 1024L * 1024L
        private const val MIN_EXPANDED_ALLOWANCE = 256L * MIB
        private const val MAX_EXPANDED_HARD = 1024L * MIB
        private const val MAX_ENTRY_HARD = 256L * MIB
        private const val MAX_ZIP_ENTRIES = 20_000
        private const val MAX_COMPRESSION_RATIO = 250L
        private const val RATIO_CHECK_MIN_BYTES = 32L * MIB
        private const val MAX_RUN_ATTEMPTS = 2
    }
}
