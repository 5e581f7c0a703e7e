/*
 * Downloads a document over HTTP on an IO coroutine and reports the outcome to the viewer activity
 * on the main thread. run opens the connection and passes one of three things to handlerResult:
 * the response bytes, the non-200 status code, or the caught IOException. handlerResult hides the
 * activity's progress bar, then either shows a matching toast or hands the bytes to
 * saveToFileAndDisplay. If the weak reference has been cleared, the result is dropped and nothing
 * is shown.
 */
package com.briteto.utils

import android.util.Log
import android.widget.Toast
import com.synedor.documentreader.wordoffice.R
import com.briteto.PDFViewEditorActivity
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.SSLException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PDFDownloader(
    val activity: PDFViewEditorActivity,
    val uri: String
) :
    Runnable {

    private var mActivityWf: WeakReference<PDFViewEditorActivity> = WeakReference(activity)

    /**
     * result is typed Any? so that one path carries every outcome. A non-null value of any type
     * not matched below is ignored after the progress bar is hidden.
     */
    private suspend fun handlerResult(result: Any?) {
        withContext(Dispatchers.Main) {
            mActivityWf.get()?.run {
                dismissProgressDialog()
                when (result) {
                    null -> {
                        Toast.makeText(
                            this,
                            R.string.toast_generic_download_error,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                    is Int -> {
                        Toast.makeText(
                            this,
                            this.getString(R.string.toast_http_code_error) + " Code : " + result,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    is SSLException -> {
                        Toast.makeText(
                            this,
                            R.string.toast_ssl_error,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                    is IOException -> {
                        Toast.makeText(
                            this,
                            R.string.toast_generic_download_error,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                    is ByteArray -> {
                        saveToFileAndDisplay(result)
                    }
                }
                return@withContext
            }
        }
    }

    override fun run() {
        // A fresh scope is made on each call, so run returns at once while the request continues
        // on the IO dispatcher.
        val coroutine = CoroutineScope(Dispatchers.IO)
        coroutine.launch {
            var urlConnection: HttpURLConnection? = null
            try {
                urlConnection = URL(uri).openConnection() as HttpURLConnection
                urlConnection.connect()
                val responseCode = urlConnection.responseCode
                // Only 200 counts as success. For example, a 404 is passed on as an Int and ends
                // up as the HTTP error text followed by " Code : 404".
                if (responseCode == 200) {
                    handlerResult(FileUtils.readBytesToEnd(urlConnection.inputStream))
                } else {
                    Log.e(
                        "DownloadPDFFile",
                        "Error during http request, response code : $responseCode"
                    )
                    handlerResult(responseCode)
                }
            } catch (e: IOException) {
                Log.e("DownloadPDFFile", "Error cannot get file at URL : $uri", e)
                handlerResult(e)
            } finally {
                // handlerResult suspends until its main-thread work finishes, so the connection is
                // closed only after the result has been handled, on every path.
                urlConnection?.disconnect()
            }

        }
    }

}
