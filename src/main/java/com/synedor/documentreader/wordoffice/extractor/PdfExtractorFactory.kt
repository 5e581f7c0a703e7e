/*
 * Opens the content URI read-only as a Pdfium document and wraps it, together with its core, in a
 * PdfExtractorImpl; any throwable, including a null document, is printed and yields null.
 */
package com.synedor.documentreader.wordoffice.extractor

import android.app.Activity
import android.net.Uri
import com.synedor.documentreader.wordoffice.manager.extractor.PdfExtractorImpl
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore

object PdfExtractorFactory {
	@JvmStatic
	fun create(activity: Activity, uri: Uri): PdfExtractor? {
		val core = PdfiumCore(activity)

		try {
			val document =
				core.newDocument(activity.contentResolver.openFileDescriptor(uri, "r"))!!
			return PdfExtractorImpl(core, document)
		} catch (e: Throwable) {
			e.printStackTrace()
		}
		return null
	}
}
