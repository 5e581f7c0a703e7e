/*
 * Sends one or more image files to a conversion server and reports either a download URL or an
 * error through ConvertCallback. Each public convert method first gets an access token and builds
 * the multipart parts. It then takes the upload Single from RetrofitClient and passes it to
 * uploadAndPoll. Once the server returns a queue id, uploadAndPoll starts pollForResult, which
 * checks the queue status every second on the main looper until the job is finished, has failed,
 * or two minutes have passed. All requests for one conversion share one CompositeDisposable, so
 * disposing the value a convert method returns stops both the upload and further polling.
 */
package com.synedor.documentreader.wordoffice.convert

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.convert.model.queue.Queue
import com.synedor.documentreader.wordoffice.convert.model.status.ConvertStatus
import com.synedor.documentreader.wordoffice.convert.retrofit.RetrofitClient
import com.synedor.documentreader.wordoffice.convert.task.utils.SecurityHelper
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import mainthread.MainSchedulerHolder
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import app.reactive.SingleOperator
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

object ScanServerConvertApi {

    private const val TAG = "ScanServerConvertApi"
    private const val POLL_INTERVAL_MS = 1000L
    private const val POLL_TIMEOUT_MS = 120_000L  // 2 phút

    /**
     * At most one of these methods is called per conversion, and neither is called if the returned
     * handle is disposed first.
     */
    interface ConvertCallback {
        fun onSuccess(downloadUrl: String)
        fun onError(message: String)
    }

    /**
     * Convert image to DOCX via server
     */
    fun convertImageToDocx(file: File, callback: ConvertCallback): Disposable? {
        // A missing token has already been reported through onError, so no request is made and the
        // caller gets null.
        val accessToken = getTokenOrError(callback) ?: return null
        // The single-image DOCX upload uses the form field "image", while the XLS upload below
        // uses "file".
        val imagePart = file.toImagePart("image")

        val request = RetrofitClient.apiService().convertImage2Docx(accessToken, imagePart)
        return uploadAndPoll(request, "DOCX_UPLOAD", callback)
    }

    /**
     * Convert image to XLS via server
     */
    fun convertImageToXls(file: File, callback: ConvertCallback): Disposable? {
        val accessToken = getTokenOrError(callback) ?: return null
        val imagePart = file.toImagePart("file")

        val request = RetrofitClient.apiService().convertImage2Xls2(accessToken, imagePart)
        return uploadAndPoll(request, "XLS_UPLOAD", callback)
    }

    /**
     * Convert multiple images to DOCX via server
     */
    fun convertMultiImageToDocx(files: List<File>, callback: ConvertCallback): Disposable? {
        val accessToken = getTokenOrError(callback) ?: return null

        // Server accepts multiple files with field name "images[]"
        val multipartBodies: List<MultipartBody.Part> = files.map { file ->
            MultipartBody.Part.createFormData("images[]", file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))
        }

        // An empty files list still sends the request, with no image parts in it.
        val request = RetrofitClient.apiService().convertMultiImage2Docx(accessToken, multipartBodies)
        return uploadAndPoll(request, "MULTI_DOCX_UPLOAD", callback)
    }

    /**
     * Common: upload success → poll queue until done
     */
    private fun uploadAndPoll(
        request: Single<ConvertStatus>,
        errorTag: String,
        callback: ConvertCallback
    ): Disposable {
        val handle = CompositeDisposable()
        val observer = ConsumerSingleObserver(Consumer<ConvertStatus> { response ->
                val queueId = response.data?.id
                // The upload only puts the job in a queue, and data.id is the queue id that
                // polling asks about. A missing id ends the conversion with an error and no
                // polling.
                if(queueId != null) {
                    pollForResult(queueId.toString(), callback, handle)
                }else {
                    callback.onError("Response return null")
                }
            }, Consumer<Throwable> { error ->
                App.logEvent("on_server_error_${errorTag}")
                // Upload failures are logged with the caller's errorTag, for example
                // on_server_error_XLS_UPLOAD, so each endpoint has its own event.
                callback.onError(error.message ?: "Upload failed")
            })
        // Upload on the io scheduler, deliver the result on the main thread
        SingleOperator(SingleOperator(request, Schedulers.io(), 1), MainSchedulerHolder.scheduler, 0)
            .subscribe(observer)
        // Disposing this cancels the upload and the status polls, which are added to it and stop
        // at their next step.
        handle.add(observer)
        return handle
    }

    /**
     * Poll queue status every second until done/error/timeout
     */
    @SuppressLint("CheckResult")
    private fun pollForResult(
        queueId: String,
        callback: ConvertCallback,
        handle: CompositeDisposable,
        startTime: Long = System.currentTimeMillis()
    ) {
        // The delayed re-poll is not held in the handle, so this check is what ends the loop after
        // disposal.
        if (handle.isDisposed) return
        // startTime stays fixed from the first call. If every answer arrived at once, checks would
        // run at 0, 1000, … 120000 ms, and the call at about 121000 ms would report the timeout.
        if (System.currentTimeMillis() - startTime > POLL_TIMEOUT_MS) {
            App.logEvent("on_server_error_QUEUE_TIMEOUT")
            callback.onError("Conversion timeout")
            return
        }

        // The token is read again for every status request. If it fails, onError is called and
        // polling stops.
        val accessToken = getTokenOrError(callback) ?: return

        val fileConverted = RetrofitClient.apiService().getFileConverted(accessToken, queueId)
        SingleOperator(SingleOperator(fileConverted, Schedulers.io(), 1), MainSchedulerHolder.scheduler, 0)
            .subscribe(ConsumerSingleObserver(Consumer<Queue> { response ->
                when (response.data?.status) {
                    // Status 2 is handled as finished, and the trimmed converted URL goes to
                    // onSuccess.
                    2 -> {
                        val url = response.data?.convertedData?.url?.trim()?.toString()
                        if (url != null) {
                            callback.onSuccess(url)
                        } else {
                            callback.onError("Download URL is null")
                        }
                    }
                    // Status 3 is handled as failed, and the server's error text is reported when
                    // present.
                    3 -> {
                        App.logEvent("on_server_error_QUEUE_ERROR")
                        callback.onError(response.data?.error?.toString() ?: "Conversion failed")
                    }
                    else -> {
                        // Still processing — poll again
                        Handler(Looper.getMainLooper()).postDelayed({
                            // Any other status, including a null data or status, schedules the
                            // next check and passes the original startTime along.
                            pollForResult(queueId, callback, handle, startTime)
                        }, POLL_INTERVAL_MS)
                    }
                }
            }, Consumer<Throwable> { error ->
                App.logEvent("on_server_error_QUEUE_FAILURE")
                // A failed status request ends polling immediately, with no retry.
                callback.onError(error.message ?: "Failed to check status")
            }).also { handle.add(it) })
    }

    private fun getTokenOrError(callback: ConvertCallback): String? {
        val token = SecurityHelper.getAccessToken(App.instance)
        // These two strings are treated as no token and reported as an expired token.
        if (token == "failed" || token == "unavailable") {
            callback.onError("AuthenticationToken Expired")
            return null
        }
        return token
    }

    private fun File.toImagePart(fieldName: String): MultipartBody.Part {
        val mediaType = "image/*".toMediaTypeOrNull()
        return MultipartBody.Part.createFormData(
            fieldName,
            name,
            asRequestBody(mediaType)
        )
    }
}
