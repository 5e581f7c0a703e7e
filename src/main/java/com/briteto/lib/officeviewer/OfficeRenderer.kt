/*
 * Renders the first page of a Word or presentation file into a Bitmap using a headless Application
 * with every dialog turned off. The open-finished listener (setupRenderers) checks the view type,
 * installs page-count and page-size getters, and moves a shared state to ready or error. Meanwhile
 * start blocks its worker thread, polling that state until it changes, the signal is cancelled, or
 * the timeout passes. When ready, it sizes a bitmap from page 1, has the main control draw page 1
 * onto it, and passes it to onDone. The Application is disposed on every exit.
 */
package com.briteto.lib.officeviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.CancellationSignal

import androidx.annotation.WorkerThread

import com.wxiwei.office.common.draw.CanvasAndPage
import com.wxiwei.office.java.awt.Rectangle
import com.wxiwei.office.macro.Application
import com.wxiwei.office.macro.UpdateStatusListener
import com.wxiwei.office.pg.control.Presentation
import com.wxiwei.office.wp.control.Word

import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Function
import java.util.function.Supplier

object OfficeRenderer {

    /**
     * State codes shared between the listener callbacks and the polling loop in start.
     */
    val STATE_IDLE = 0
    val STATE_READY = 3
    val STATE_ERROR = 4

    /**
     * Returns true only after onDone has received a bitmap. It returns false on cancellation,
     * timeout, error state, a missing main control or an IOException. The default timeout is 60 *
     * 1000 = 60000 ms.
     */
    @JvmOverloads
    @WorkerThread
    fun start(
        context: Context,
        input: File,
        cancellationSignal: CancellationSignal,
        onDone: (Bitmap) -> Unit,
        timeoutMillis: (Long) = 60 * 1000,
    ): Boolean {
        val startTime = System.currentTimeMillis()
        val state = AtomicInteger(STATE_IDLE)
        // These holders start as placeholders; the open-finished listener swaps in the real
        // getters, which start later reads.
        var pagesCounter: AtomicReference<Supplier<Int>> =
            AtomicReference(Supplier { 0 })
        var pageSizeGetter: AtomicReference<Function<Int, Rectangle?>> =
            AtomicReference(Function<Int, Rectangle?> { null })
        // Every zoom message, error popup, password, progress, find and encoding dialog is
        // disabled so nothing appears on screen while rendering.
        val app = Application(context, null).also {
            it.showZoomingMsg = false
            it.setPopUpErrorDlg(false)
            it.showPasswordDlg = false
            it.showProgressBar = false
            it.showFindDlg = false
            it.showTXTEncodeDlg = false
            it.addOpenFileFinishListener { _ ->
                setupRenderers(it, pagesCounter, pageSizeGetter, state)
            }
        }
        try {
            app.openFile(input.absolutePath)
            // While idle, each pass sleeps 25 ms, so a 60000 ms timeout allows roughly 2400 idle
            // passes. Once the state leaves idle, it sleeps 1 ms and then either breaks on ready
            // or fails on error.
            while (true) {
                if (cancellationSignal.isCanceled) return false
                val elapsed = System.currentTimeMillis() - startTime
                if (elapsed > timeoutMillis) return false
                val s = state.get()
                if (s == STATE_IDLE) {
                    sleepLong()
                    continue
                }
                sleepShort()
                if (s == STATE_READY) break
                if (s == STATE_ERROR) return false
            }
            try {
                // The size of page 1 gives the bitmap's pixel dimensions; an 800×1131 page yields
                // an 800×1131 ARGB_8888 bitmap at 4 bytes per pixel.
                val pageSize: Rectangle = pageSizeGetter.get()!!.apply(1)!!
                val bitmap = Bitmap.createBitmap(pageSize.width, pageSize.height, Bitmap.Config.ARGB_8888)
                if (cancellationSignal.isCanceled) return false
                // Returning here still runs the dispose in finally.
                val mainControl = app.mainControl ?: return false

                val canvas = Canvas(bitmap)
                // draw the first page onto the bitmap's canvas
                mainControl.actionEvent(536870943, CanvasAndPage(canvas, 1))
                // onDone runs before the finally block disposes the Application.
                onDone(bitmap)
                return true
            } catch (e: IOException) {
                return false
            }
        } finally {
            app.dispose()
        }
    }

    /**
     * Word documents become ready only when the completeLayout callback fires, whereas
     * presentations are marked ready as soon as opening finishes. Any other view type sets the
     * error state, which makes start return false.
     */
    private fun setupRenderers(
        app: Application,
        pagesCounter: AtomicReference<Supplier<Int>>,
        pageSizeGetter: AtomicReference<Function<Int, Rectangle?>>,
        state: AtomicInteger
    ) {
        val control = app.view
        when (control) {
            is Word -> {
                pagesCounter.set(Supplier(app::getPagesCount))
                pageSizeGetter.set(Function(app::getPageSize))
                app.addUpdateStatusListener(object : UpdateStatusListener {
                    override fun updateViewImage(views: Array<Int>?) {}
                    override fun changePage() {}
                    override fun changeZoom() {}
                    override fun completeLayout() { state.set(STATE_READY) }
                    override fun updateStatus() {}
                })
            }

            is Presentation -> {
                pagesCounter.set(Supplier(app::getSlidesCount))
                pageSizeGetter.set(Function(app::getSlideSize))
                state.set(STATE_READY)
            }

            else -> state.set(STATE_ERROR)
        }
    }

    /**
     * An InterruptedException is swallowed, so the polling loop keeps going and relies on its
     * cancellation and timeout checks to stop.
     */
    private fun sleepLong() = try { Thread.sleep(25) } catch (e: InterruptedException) {}
    private fun sleepShort() = try { Thread.sleep(1) } catch (e: InterruptedException) {}
}
