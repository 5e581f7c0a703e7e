package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.R

/** Runs OCR on [pdf], reporting progress on the status label as it goes. */
internal suspend fun PdfReflowView.runOcrRecognize(ocr: PdfReflowOcr, pdf: Long): ByteArray =
    ocr.recognize(pdf) { done, total -> reportOcrProgress(done, total) }

/** Shows OCR progress on the status label; skipped once the view is destroyed. */
internal fun PdfReflowView.reportOcrProgress(done: Int, total: Int) {
    // post runs the update on the view's UI thread, so the label is touched only there, whichever
    // thread reports progress.
    post {
        // Checked when the posted block runs, since the view may be destroyed after posting.
        if (destroyed) return@post
        statusLabel.text = context.getString(R.string.ed_pdf_reflow_ocr_progress, done, total)
    }
}
