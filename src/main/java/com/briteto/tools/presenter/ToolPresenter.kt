package com.briteto.tools.presenter

import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.core.util.Consumer
import androidx.core.util.Pair
import com.ixronia.query.files.FileSpec
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import com.synedor.documentreader.wordoffice.common.App
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Opens documents for a tool screen off the main thread and hands the result back on the main
 * thread, while a view is attached. Attach a view, call a load, and detach when the screen goes:
 * a result that arrives after detaching is not delivered, and a document it opened is closed.
 */
class ToolPresenter {

    private var view: ToolView? = null
    private val worker: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The view that hears about loads from now on. */
    fun attachView(view: ToolView) {
        this.view = view
    }

    /** Stops delivering results and ends the background thread; loads still running are dropped. */
    fun detachView() {
        view = null
        worker.shutdown()
    }

    /**
     * Opens the PDF at [fileSpec]'s path with Pdfium and passes the core together with the open
     * document to [callback], or null when the file could not be opened (missing, damaged or
     * password protected). The caller owns the document and closes it with
     * `PdfiumCore.closeDocument`.
     */
    fun loadPdfDocument(fileSpec: FileSpec, callback: Consumer<in Pair<PdfiumCore, PdfDocument>?>) {
        view?.onLoading(true)
        worker.execute {
            val loaded = try {
                val core = PdfiumCore(App.getMyApp())
                val descriptor = ParcelFileDescriptor.open(File(fileSpec.path), ParcelFileDescriptor.MODE_READ_ONLY)
                // Pdfium keeps the descriptor for the document's life; closeDocument closes it.
                val document = try {
                    core.newDocument(descriptor)
                } catch (e: Exception) {
                    descriptor.close()
                    throw e
                }
                Pair(core, document)
            } catch (e: Exception) {
                null
            }
            mainHandler.post {
                val target = view
                if (target == null) {
                    // Detached meanwhile: nobody will close it, so close it here.
                    loaded?.let { it.first.closeDocument(it.second) }
                } else {
                    target.onLoading(false)
                    callback.accept(loaded)
                }
            }
        }
    }
}
