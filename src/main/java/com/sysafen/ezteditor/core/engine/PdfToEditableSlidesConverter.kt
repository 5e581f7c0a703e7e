package com.sysafen.ezteditor.core.engine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * PDF → editable PPTX through the native engine.
 *
 * The JNI call is synchronous, so cancellation is bridged: every native
 * progress callback checks the calling job and, once it is no longer active,
 * asks the native side to cancel the open handle.
 *
 * Every failure surfaces as [FormatConversionException] carrying the native
 * lastError, or a default message when that is blank.
 */
object PdfToEditableSlidesConverter {

    /** @param pageSelection pages to convert, empty = all. */
    suspend fun convert(
        pdf: ByteArray,
        pageSelection: IntArray = intArrayOf(),
        onProgress: (PdfSlidesProgress) -> Unit = {}
    ): ByteArray = withContext(Dispatchers.Default) {
        if (pdf.isEmpty()) throw IllegalArgumentException("The source PDF is empty.")
        val handle = VdNative.pdfOpen(pdf)
        if (handle == 0L) {
            val error = VdNative.lastError()
            throw FormatConversionException(error.ifBlank { "Cannot open the source PDF." })
        }
        try {
            val pageCount = VdNative.pdfPageCount(handle)
            if (pageCount <= 0) {
                val error = VdNative.lastError()
                throw FormatConversionException(error.ifBlank { "The source PDF has no pages." })
            }
            val pages = PdfToSlidesConverter.resolvePages(pageCount, pageSelection)
            // Stops before the long native call starts.
            coroutineContext.ensureActive()
            // Captured once here because the listener runs inside the synchronous native call and
            // has no coroutine context of its own.
            val job = coroutineContext[Job]
            val bytes = VdNative.pdfToEditablePptx(
                handle,
                if (pageSelection.isEmpty()) intArrayOf() else pages,
                object : PdfProgressListener {
                    override fun onProgress(stage: Int, done: Int, total: Int) {
                        // A job that is no longer active is forwarded to the
                        // native side as a cancel request on the handle.
                        if (job != null && !job.isActive) {
                            VdNative.pdfCancel(handle)
                            return
                        }
                        // Only stages 1 and 2 reach the caller, and a zero total is dropped so a
                        // progress value never has a zero denominator.
                        if ((stage == 1 || stage == 2) && total > 0) {
                            onProgress(PdfSlidesProgress(done, total))
                        }
                    }
                }
            )
            // Checked before the empty-result test, so a run cancelled through pdfCancel ends as
            // cancellation rather than as a FormatConversionException.
            coroutineContext.ensureActive()
            if (bytes.isEmpty()) {
                val error = VdNative.lastError()
                throw FormatConversionException(error.ifBlank {
                    "The editable PowerPoint writer returned an empty file."
                })
            }
            bytes
        } finally {
            VdNative.pdfClose(handle)
        }
    }
}
