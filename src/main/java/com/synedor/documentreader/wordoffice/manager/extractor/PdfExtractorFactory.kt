/*
 * Opens the content at a URI read-only through the activity's content resolver, loads it as a
 * Pdfium document and wraps both in a PdfExtractorImpl. The caller owns the returned extractor and
 * must close it to release the document.
 */
package com.synedor.documentreader.wordoffice.manager.extractor

import android.app.Activity
import android.net.Uri
import com.synedor.documentreader.wordoffice.extractor.PdfExtractor
import com.shockwave.pdfium.PdfiumCore

object PdfExtractorFactory {
    @JvmStatic fun create(activity: Activity, uri: Uri): PdfExtractor {
            val pdfiumCore = PdfiumCore(activity)
            // A failure to open the URI is logged and passed on to the caller.
            val openFileDescriptor = try {
                activity.contentResolver.openFileDescriptor(uri, "r")
            } catch (th: Throwable) {
                th.printStackTrace()
                throw th
            }
            // The new document and the PdfiumCore that opened it stay paired for the extractor's
            // whole life.
            return PdfExtractorImpl(pdfiumCore, pdfiumCore.newDocument(openFileDescriptor))
        }
}
