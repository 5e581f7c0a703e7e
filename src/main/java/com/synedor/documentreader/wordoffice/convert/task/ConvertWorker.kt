/*
 * Runs one document conversion as a WorkManager job: offline conversion first for some types,
 * otherwise or as a fallback an upload-poll-download cycle against a remote API. doWork picks the
 * path. Each path calls initialize to validate input, saveUriToCache to copy the source into a
 * private cache file, then converts either locally or through uploadToServer, checkStateFromServer
 * and downloadFromServer. Every step returns null to continue or a finished Result, which endWork
 * turns into a notification before deleting the upload copy. onStopped may run on another thread
 * and reaches the running native conversion through mCancellationSignal and mPdfHandle, which are
 * shared under a lock.
 */
package com.synedor.documentreader.wordoffice.convert.task

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.convert.ConvertActivity
import com.synedor.documentreader.wordoffice.convert.model.queue.Queue
import com.synedor.documentreader.wordoffice.convert.model.status.ConvertStatus
import com.synedor.documentreader.wordoffice.convert.retrofit.APIService
import com.synedor.documentreader.wordoffice.convert.retrofit.RetrofitClient
import com.synedor.documentreader.wordoffice.convert.room.entity.ConvertSpec
import com.synedor.documentreader.wordoffice.convert.task.utils.ConvertUtils
import com.synedor.documentreader.wordoffice.convert.task.utils.SecurityHelper
import com.sysafen.ezteditor.core.engine.PdfProgressListener
import com.sysafen.ezteditor.core.engine.VdNative
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Output Data always carries an integer code under KEY_RESULT, a text under KEY_MESSAGE and a URI
 * string under KEY_URI. The codes used are 0 for bad input, 1 for a caching failure, 2 for upload,
 * 3 for conversion or polling, 4 for download, 5 for stopped or unknown errors, and 6 for success,
 * which is the only case with a real file URI.
 */
class ConvertWorker(
    @NonNull context: Context,
    @NonNull params: WorkerParameters
) : Worker(context, params) {

    /**
     * Fixed when the worker is built, so every getDownloadCacheFile call in one run passes the
     * same file name. The offline writer, the success URI and the result notification therefore
     * all refer to one output file.
     */
    private val suffix = "_${System.currentTimeMillis()}"
    /**
     * Source document, set only by initialize; getUploadCacheFile returns null until then.
     */
    private var mUri: Uri? = null
    private var mConvertType: ConvertType? = null
    /**
     * Remaining polling budget in milliseconds, reduced by TIMEOUT_PERIOD on each
     * checkStateFromServer call.
     */
    private var mConvertTimeout = 0L
    /**
     * Token for the current offline conversion, published so onStopped can cancel it from the
     * stopping thread.
     */
    private var mCancellationSignal: CancellationSignal? = null
    /**
     * Native document handle, or 0 when none is open. onStopped reads it under the same lock that
     * clears it before pdfClose, so pdfCancel is never given a handle that has already been
     * closed.
     */
    @Volatile private var mPdfHandle: Long = 0L
    /**
     * Last poll response; downloadFromServer reads the converted file URL from it once a poll
     * reports status 2.
     */
    private var mQueue: Queue? = null
    /**
     * Upload response, whose data.id identifies the server-side job for every later poll.
     */
    private var mConvertStatus: ConvertStatus? = null
    /**
     * Guards the offline fallback so convertOnline is entered at most once from convertOffline.
     */
    private var mOfflineFailed: Boolean = false

    /**
     * PDF_TO_DOC, DOC_TO_PDF, PPT_TO_PDF and XLS_TO_PDF try the on-device path first; IMG_TO_DOC
     * and IMG_TO_XLS go straight to the server.
     */
    @NonNull
    override fun doWork(): Result {
        val type = ConvertType.entries[inputData.getInt(KEY_CONVERT_TYPE, -1)]
        return when (type) {
            ConvertType.PDF_TO_DOC,
            ConvertType.DOC_TO_PDF,
            ConvertType.PPT_TO_PDF,
            ConvertType.XLS_TO_PDF -> convertOffline()

            else -> convertOnline()
        }
    }

    /**
     * Called when the work is cancelled, for example through the Cancel action on the progress
     * notification. The conversion thread sees the stop through isStopped and the cancelled token.
     */
    override fun onStopped() {
        super.onStopped()

        // Cancel current token
        mCancellationSignal?.let {
            it.cancel()
            mCancellationSignal = null
        }
        // Holding the lock keeps the handle from being closed and cleared between the read and
        // pdfCancel.
        synchronized(this) {
            val handle = mPdfHandle
            if (handle != 0L) {
                VdNative.pdfCancel(handle)
            }
        }
        // Cancel notification
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val notifier = NotificationManagerCompat.from(applicationContext)
        notifier.cancel(notificationId)
    }

    /**
     * Validates the input Data and copies it into fields. It returns null when the worker may go
     * on, or a failure with code 0, or code 5 if already stopped. A timeout of 0 or below is
     * rejected, so polling always starts with a positive budget.
     */
    @Nullable
    private fun initialize(): Result? {
        if (isStopped) {
            val data = makeDataResult(5, "Worker is stopped")
            return Result.failure(data)
        }

        val strUri = inputData.getString(KEY_URI)
        val iConvertType = inputData.getInt(KEY_CONVERT_TYPE, -1)
        val lConvertTimeout = inputData.getLong(KEY_CONVERT_TIMEOUT, 0L)

        if (strUri.isNullOrEmpty()) {
            val data = makeDataResult(0, "Invalid URI")
            return Result.failure(data)
        }

        if (iConvertType < 0 || iConvertType >= ConvertType.entries.size) {
            val data = makeDataResult(0, "Invalid convert type")
            return Result.failure(data)
        }

        if (lConvertTimeout <= 0) {
            val data = makeDataResult(0, "Invalid convert timeout")
            return Result.failure(data)
        }

        // The non-null assertion holds because the empty and null cases returned above.
        mUri = strUri!!.toUri()
        mConvertType = ConvertType.entries[iConvertType]
        mConvertTimeout = lConvertTimeout

        if (mUri == null) {
            val data = makeDataResult(0, "False to parse uri")
            return Result.failure(data)
        }

        if (mConvertType == null) {
            val data = makeDataResult(0, "False to parse convert type")
            return Result.failure(data)
        }

        return null
    }

    @NonNull
    private fun convertOffline(): Result {
        try {
            var progress = 0
            setProgressAsync(workDataOf(KEY_PROGRESS to progress))

            // Foreground notifications are requested only below API 34. Failures there are printed
            // and ignored so they never stop the conversion.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    setForegroundAsync(createForegroundInfo("Initialize", 10))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            initialize()?.let {
                return endWork(it)
            }

            progress = 40
            setProgressAsync(workDataOf(KEY_PROGRESS to progress))

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    setForegroundAsync(createForegroundInfo("Initialize", 60))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            // Save to cache
            saveUriToCache()?.let {
                return endWork(it)
            }

            progress = 60
            setProgressAsync(workDataOf(KEY_PROGRESS to progress))

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    setForegroundAsync(createForegroundInfo("Converting file", progress))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            // Processes
            processConvertOffline()?.let { r ->
                if (!mOfflineFailed) {
                    mOfflineFailed = true
                    cleanCache()         // dọn cache offline trước khi fallback
                    return convertOnline() // fallback online ngay lập tức
                }
                return endWork(r)
            }

            progress = 100
            setProgressAsync(workDataOf(KEY_PROGRESS to progress))

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    setForegroundAsync(createForegroundInfo("Success", progress))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            // Get uri from file
            val uriFile = ConvertUtils.getUriFromFile(applicationContext, getDownloadCacheFile())

            // Success
            val data = makeDataResult(6, "Success", uriFile)
            return endWork(Result.success(data))

        } catch (e: Throwable) {
            if (!mOfflineFailed) {
                mOfflineFailed = true
                cleanCache()         // dọn cache offline trước khi fallback
                return convertOnline() // fallback online ngay lập tức
            } else {
                val data = makeDataResult(5, "Unknown error!")
                return endWork(Result.failure(data))
            }
        }
    }

    /**
     * Runs the server path with progress 0, 20, 40, 60 and 80, sleeping a random 100 to 300 ms
     * between steps. Any step that returns a Result ends the run through endWork.
     * downloadFromServer always returns one, so the closing failure is reached only when an
     * Exception escapes a step, for instance the unknown-type error in uploadToServer.
     */
    private fun convertOnline(): Result {
        try {
            var progress = 0
            setProgressAsync(workDataOf(KEY_PROGRESS to progress))

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    setForegroundAsync(createForegroundInfo("Initialize", progress))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            // Initialize
            initialize()?.let {
                return endWork(it)
            }

            // Sleep for random time
            ConvertUtils.sleepRand(100, 300)

            progress = 20
            setProgressAsync(workDataOf(KEY_PROGRESS to progress))

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    setForegroundAsync(createForegroundInfo("Process file", progress))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            // Save to cache
            saveUriToCache()?.let {
                return endWork(it)
            }

            // Sleep for random time
            ConvertUtils.sleepRand(100, 300)

            progress = 40
            setProgressAsync(workDataOf(KEY_PROGRESS to progress))

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    setForegroundAsync(createForegroundInfo("Uploading file", progress))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            // Upload
            uploadToServer()?.let {
                return endWork(it)
            }

            // Sleep for random time
            ConvertUtils.sleepRand(100, 300)

            progress = 60
            setProgressAsync(workDataOf(KEY_PROGRESS to progress))

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    setForegroundAsync(createForegroundInfo("Converting file", progress))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            // Check state
            checkStateFromServer()?.let {
                return endWork(it)
            }

            // Sleep for random time
            ConvertUtils.sleepRand(100, 300)

            progress = 80
            setProgressAsync(workDataOf(KEY_PROGRESS to progress))

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    setForegroundAsync(createForegroundInfo("Downloading file", progress))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            // Download
            downloadFromServer()?.let {
                return endWork(it)
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        val data = makeDataResult(5, "Unknown error!")
        return endWork(Result.failure(data))
    }

    @Nullable
    private fun saveUriToCache(): Result? {
        if (isStopped) {
            val data = makeDataResult(5, "Worker is stopped")
            return Result.failure(data)
        }

        val cacheFile = getUploadCacheFile()
        if (cacheFile == null) {
            val data = makeDataResult(1, "False to process file")
            return Result.failure(data)
        }

        if (!ConvertUtils.copyUri(applicationContext, mUri, cacheFile)) {
            val data = makeDataResult(1, "False when cache file")
            return Result.failure(data)
        }

        return null
    }

    @Nullable
    private fun processConvertOffline(): Result? {
        if (isStopped) {
            val data = makeDataResult(5, "Worker is stopped")
            return Result.failure(data)
        }

        val context = applicationContext
        var processed = false
        val cancellationSignal = CancellationSignal()

        mCancellationSignal = cancellationSignal
        try {
            // Types other than PDF_TO_DOC leave processed false and fall through to the code 3
            // failure below.
            when (mConvertType) {
                ConvertType.PDF_TO_DOC -> {
                    processed = convertPdfToDocxWithPdfium(cancellationSignal)
                    if (processed) {
                        return null // SUCCESS → file đã ở getDownloadCacheFile()
                    }
                }

                else -> {}
            }
        } catch (e: Throwable) {
        }
        if (!processed) {
            val data = makeDataResult(3, "False to convert file")
            return Result.failure(data)
        }

        return null
    }

    /**
     * Loads the whole upload copy into memory, opens it natively and writes the DOCX bytes to the
     * download cache file. It returns true only when a non-empty result was written and no stop or
     * cancel happened. Every path after a successful pdfOpen closes the handle exactly once, under
     * the lock and after clearing mPdfHandle.
     */
    private fun convertPdfToDocxWithPdfium(@NonNull cs: CancellationSignal): Boolean {
        var h = 0L
        return try {
            val input = requiredUploadCacheFile()
            val bytes = Files.readAllBytes(input.toPath())
            // A stop that happens before the native open skips the open entirely.
            if (bytes.isEmpty() || cs.isCanceled || isStopped) { mPdfHandle = 0L; return false }

            h = VdNative.pdfOpen(bytes)
            if (h == 0L) { mPdfHandle = 0L; return false }
            // Publishing the handle here lets a concurrent onStopped call pdfCancel while the
            // conversion below is running.
            mPdfHandle = h

            val docxBytes = VdNative.pdfToDocxOptions(
                handle = h,
                pageCount = 0,
                pages = IntArray(0),
                flags = 0,
                exportImages = true,
                restoreColumns = true,
                listener = object : PdfProgressListener {
                    override fun onProgress(stage: Int, current: Int, total: Int) {
                        // Worked example: stage 2 with current 5 of total 8 gives base 80 and 50 /
                        // 8 = 6, so 86. A stage above 3 counts as 3, and current equal to total
                        // gives 10, capped to 9, so progress tops out at 99.
                        val base = (Math.max(0, Math.min(3, stage)) * 10) + 60 // 0→60%, 1→70%, 2→80%, 3→90%
                        var extra = 0
                        if (total > 0) {
                            val frac = Math.max(0, current) * 10 / total        // mỗi stage đóng góp ~10%
                            // The cap keeps each stage inside its own ten-point band, below the
                            // next stage's base.
                            extra = Math.min(9, frac)                            // 0..9
                        }
                        // 100 is left for convertOffline to report once the file is saved.
                        val p = Math.min(99, base + extra)
                        setProgressAsync(workDataOf(KEY_PROGRESS to p))

                    }
                }
            )

            // A cancelled or empty conversion writes no file. The field is cleared before the
            // handle is closed.
            if (docxBytes.isEmpty() || cs.isCanceled || isStopped) {
                synchronized(this) { mPdfHandle = 0L; VdNative.pdfClose(h) }
                false
            } else {
                FileOutputStream(getDownloadCacheFile()).use { fos -> fos.write(docxBytes) }
                synchronized(this) { mPdfHandle = 0L; VdNative.pdfClose(h) }
                true
            }
        } catch (e: Throwable) {
            // h stays 0 when the failure came before or from pdfOpen, so only an opened handle is
            // closed.
            synchronized(this) {
                mPdfHandle = 0L
                if (h != 0L) VdNative.pdfClose(h)
            }
            false
        }
    }


    @Nullable
    private fun uploadToServer(): Result? {
        if (isStopped) {
            val data = makeDataResult(5, "Worker is stopped")
            return Result.failure(data)
        }

        val token = SecurityHelper.getAccessToken(applicationContext)
        // This selection runs outside the try below, so the unknown-type exception reaches
        // convertOnline's catch and is reported as the generic code 5 failure.
        val apiCall = when (mConvertType) {
            ConvertType.PDF_TO_DOC -> getApiService().convertPDF2Docx(token, createPart("file"))
            ConvertType.IMG_TO_DOC -> getApiService().convertImage2Docx(token, createPart("image"))
            ConvertType.IMG_TO_XLS -> getApiService().convertImage2Xls(token, createPart("image"))
            ConvertType.DOC_TO_PDF,
            ConvertType.PPT_TO_PDF,
            ConvertType.XLS_TO_PDF -> getApiService().convert2PDF(token, createPart("file"))

            else -> throw IllegalStateException("Unknown convert type")
        }

        try {
            // Call API
            mConvertStatus = apiCall.blockingGet()

            val cs = mConvertStatus
            if (cs == null) {
                val data = makeDataResult(2, "False to get convert status")
                return Result.failure(data)
            }

        } catch (ex: Exception) {
            val data = makeDataResult(2, "False to upload file")
            return Result.failure(data)
        }

        return null
    }

    @Nullable
    private fun checkStateFromServer(): Result? {
        if (isStopped) {
            val data = makeDataResult(5, "Worker is stopped")
            return Result.failure(data)
        }

        if (mConvertTimeout <= 0) {
            val data = makeDataResult(3, "Convert timeout")
            return Result.failure(data)
        }

        // The budget is reduced before the request, so slow server replies do not extend the
        // number of polls.
        ConvertUtils.sleep(TIMEOUT_PERIOD)
        mConvertTimeout -= TIMEOUT_PERIOD

        val token = SecurityHelper.getAccessToken(applicationContext)
        // Safe to assert because this runs only after uploadToServer returned null, which requires
        // a non-null status.
        val id = mConvertStatus!!.data.id

        try {
            mQueue = getApiService().getFileConverted(token, id.toString()).blockingGet()
        } catch (e: Exception) {
            val data = makeDataResult(3, "False to get convert queue")
            return Result.failure(data)
        }

        val queue = mQueue
        if (queue == null) {
            val data = makeDataResult(3, "False to get convert queue")
            return Result.failure(data)
        }

        val status = queue.data.status
        if (status == null) {
            val data = makeDataResult(3, "False to get convert status")
            return Result.failure(data)
        }

        when (status) {
            1 -> {
                // Wait to processing
                return checkStateFromServer()
            }

            2 -> return null

            3 -> {
                val data = makeDataResult(3, "False to convert file")
                return Result.failure(data)
            }
        }

        return checkStateFromServer()
    }

    /**
     * Streams the converted file from the URL in the last poll response into the download cache
     * file, 1 KB at a time. It returns success with code 6 and a content URI, or code 4 on any
     * exception. It never returns null, so convertOnline always ends here once this step is
     * reached.
     */
    private fun downloadFromServer(): Result {
        if (isStopped) {
            val data = makeDataResult(5, "Worker is stopped")
            return Result.failure(data)
        }

        val urlDownload = mQueue!!.data.convertedData.url
        val downloadCacheFile = getDownloadCacheFile()

        try {
            val responseBody = getApiService().downloadFile(urlDownload).blockingGet()

            responseBody.use { body ->
                body.byteStream().use { inputStream ->
                    val outputStream = FileOutputStream(downloadCacheFile)
                    outputStream.use {
                        val buffer = ByteArray(1024)
                        var bytesRead: Int
                        while ((inputStream.read(buffer).also { bytesRead = it }) != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                        }
                    }
                }
            }

            // Get uri from file
            val uriFile = ConvertUtils.getUriFromFile(applicationContext, downloadCacheFile)

            // Success
            val data = makeDataResult(6, "Success", uriFile)
            return Result.success(data)
        } catch (ex: Exception) {
            val data = makeDataResult(4, "False to download file")
            return Result.failure(data)
        }
    }

    /**
     * Deletes only the upload copy; the download file is the delivered result and is kept.
     */
    private fun cleanCache() {
        val cacheFile = getUploadCacheFile()
        if (cacheFile != null && cacheFile.exists()) {
            cacheFile.delete()
        }
    }

    @NonNull
    private fun getApiService(): APIService {
        return RetrofitClient.apiService()
    }

    @NonNull
    private fun createForegroundInfo(@NonNull text: String, progress: Int): ForegroundInfo {

        val builder = createNotification(text, progress)
        val notification = builder.build()

        return ForegroundInfo(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE)
    }

    private fun createNotification(@NonNull text: String, progress: Int): NotificationCompat.Builder {
        createChannel()

        val context = applicationContext

        // This PendingIntent can be used to cancel the worker
        val intent = WorkManager.getInstance(context).createCancelPendingIntent(id)
        val contentTitle = "Converting..."

        val builder = NotificationCompat.Builder(context, CHANNEL_ID).apply {
            setTicker(contentTitle)
            setContentTitle(contentTitle)
            setWhen(System.currentTimeMillis())
            setContentText(text)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setSmallIcon(R.drawable.ic_file_pdf)
            // The bar is determinate, with the progress value read against PROGRESS_MAX of 100.
            setProgress(PROGRESS_MAX, progress, false)
            setOngoing(true)
            addAction(0, "Cancel", intent)
        }

        return builder
    }

    /**
     * Posts a dismissible success or failure notice named after the given file. On success,
     * tapping it opens ConvertActivity to view the output with read permission granted. It does
     * nothing when notification permission is denied.
     */
    private fun createResultNotification(@NonNull file: File, isSuccess: Boolean) {
        createChannel()

        val context = applicationContext
        val contentTitle = "Convert " + (if (isSuccess) "success" else "fail")
        val contentText = "File: ${file.name}"
        // Offset from notificationId so this notice is a separate notification; onStopped cancels
        // only the progress one.
        val notifyId = hashCode() + notificationId

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
        builder.setAutoCancel(true)
        builder.setTicker(contentTitle)
        builder.setContentTitle(contentTitle)
        builder.setContentText(contentText)
        builder.setWhen(System.currentTimeMillis())
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        builder.setSmallIcon(R.drawable.ic_file_pdf)

        if (isSuccess) {
            val uri = ConvertUtils.getUriFromFile(context, getDownloadCacheFile())

            val resultIntent = Intent(context, ConvertActivity::class.java)
            resultIntent.setAction(Intent.ACTION_VIEW)
            resultIntent.setDataAndType(uri, ConvertUtils.getMimeType(context, uri))
            resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // API 31 and above require a mutability flag on every PendingIntent, so the flags
            // differ by version.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }

            val resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                resultIntent,
                flags
            )

            builder.setContentIntent(resultPendingIntent)
        }

        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val notifier = NotificationManagerCompat.from(context)
        notifier.notify(notifyId, builder.build())
    }

    /**
     * Runs before every notification is built. Recreating a channel that already exists with the
     * same values makes no change to it.
     */
    private fun createChannel() {
        val channel =
            NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)

        val manager: NotificationManager? =
            applicationContext.getSystemService(NotificationManager::class.java)

        manager?.createNotificationChannel(channel)
    }

    @SuppressLint("RestrictedApi")
    @NonNull
    private fun endWork(@NonNull r: Result): Result {
        if (!isStopped) {
            // Create result notification
            if (r is Result.Success) {
                createResultNotification(getDownloadCacheFile(), true)
            }

            if (r is Result.Failure) {
                getUploadCacheFile()?.let { createResultNotification(it, false) }
            }
        }

        // Clean cache files
        cleanCache()

        return r
    }

    @NonNull
    private fun getDownloadCacheFile(): File {
        val convertToExtension = getConvertToExtension()
        val path = "All Document Reader"
        val downloadFileName = "All_Document_Reader$suffix"

        return ConvertUtils.getDownloadFileDir(
            applicationContext,
            convertToExtension,
            path,
            downloadFileName
        )
    }

    @NonNull
    private fun getConvertToExtension(): String {
        // Maps the type to the output extension: docx for PDF_TO_DOC and IMG_TO_DOC, pdf for the
        // three office types, and xlsx for IMG_TO_XLS.
        return when (mConvertType) {
            ConvertType.PDF_TO_DOC,
            ConvertType.IMG_TO_DOC -> "docx"

            ConvertType.DOC_TO_PDF,
            ConvertType.PPT_TO_PDF,
            ConvertType.XLS_TO_PDF -> "pdf"

            ConvertType.IMG_TO_XLS -> "xlsx"

            else -> throw IllegalArgumentException("Unknown convert type")
        }
    }

    @Nullable
    private fun getUploadCacheFile(): File? {
        // Create cache file
        val cacheDir = "convert/upload"
        val uri = mUri ?: return null
        return ConvertUtils.getCacheFile(applicationContext, uri, cacheDir, id.toString())
    }

    @NonNull
    private fun requiredUploadCacheFile(): File = getUploadCacheFile()!!

    @NonNull
    private fun createPart(@NonNull key: String): MultipartBody.Part {

        val file = requiredUploadCacheFile()
        val requestFile = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData(key, file.name, requestFile)
    }

    /**
     * Derived from the work UUID, so onStopped and the progress updates agree on the id without
     * storing it.
     */
    private val notificationId: Int
        get() = id.hashCode()

    companion object {
        private const val TAG = "ConvertWorker"

        // These keys are public because callers build input and read output with them; KEY_URI
        // serves both directions.
        const val KEY_CONVERT_TIMEOUT = "_convert_timeout"
        const val KEY_CONVERT_TYPE = "_convert_type"
        const val KEY_MESSAGE = "_message"
        const val KEY_RESULT = "_result"
        const val KEY_URI = "_uri"

        private const val KEY_PROGRESS = "progress"
        private const val CHANNEL_ID = "convert-worker"
        private const val CHANNEL_NAME = "convert-file-channel"
        private const val ONE_MINUTE = 60000L
        private const val PROGRESS_MAX = 100
        private const val TIMEOUT_PERIOD = 2000 // miliseconds

        @JvmStatic
        @NonNull
        fun newInputData(@NonNull uri: Uri, @NonNull convertType: ConvertType): Data {
            return newInputData(
                uri = uri,
                convertType = convertType,
                convertTimeout = ONE_MINUTE
            )
        }

        @JvmStatic
        @NonNull
        fun newInputData(
            @NonNull uri: Uri,
            @NonNull convertType: ConvertType,
            convertTimeout: Long
        ): Data {

            val map = mutableMapOf<String, Any>()
            map[KEY_URI] = uri.toString()
            map[KEY_CONVERT_TYPE] = convertType.ordinal
            map[KEY_CONVERT_TIMEOUT] = convertTimeout

            return Data.Builder().putAll(map).build()
        }

        @JvmStatic
        @NonNull
        fun newInputData(@NonNull spec: ConvertSpec): Data {
            val map = mutableMapOf<String, Any?>()
            map[KEY_URI] = spec.uri
            map[KEY_CONVERT_TYPE] = spec.convertType.ordinal
            map[KEY_CONVERT_TIMEOUT] = spec.convertTimeout

            return Data.Builder().putAll(map).build()
        }

        @NonNull
        private fun makeDataResult(@ConvertResult result: Int, @NonNull message: String): Data {
            return makeDataResult(result, message, Uri.EMPTY)
        }

        @NonNull
        private fun makeDataResult(
            @ConvertResult result: Int,
            @NonNull message: String,
            @NonNull uri: Uri
        ): Data {

            val map = mutableMapOf<String, Any>()
            map[KEY_RESULT] = result
            map[KEY_MESSAGE] = message
            map[KEY_URI] = uri.toString()

            return Data.Builder().putAll(map).build()
        }
    }
}
