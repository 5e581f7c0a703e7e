package com.sysafen.ezteditor

import com.sysafen.ezteditor.core.engine.VdNative
import com.sysafen.ezteditor.feature.convert.OcrMode
import com.sysafen.ezteditor.feature.convert.PdfOcrConverter
import com.sysafen.ezteditor.feature.editor.PdfReflowOcr

/**
 * Text recognition for the reflow reader: probes the document's pages with
 * [VdNative.pdfProbe] and recognizes them with [PdfOcrConverter].
 */
class VdReflowOcr : PdfReflowOcr {

    override suspend fun recognize(
        pdfDocument: Long,
        onProgress: (done: Int, total: Int) -> Unit,
    ): ByteArray? {
        val states = VdNative.pdfProbe(pdfDocument)
        // A document with no probed pages returns null without running recognition.
        if (states.isEmpty()) return null
        // Every probed page is flagged as scanned so that it gets recognized.
        val force = IntArray(states.size) { page -> states[page] or PDF_PAGE_SCANNED }
        val result = PdfOcrConverter().recognize(
            handle = pdfDocument,
            pageFlags = force,
            mode = OcrMode.AUTO,
            onProgress = { phase, done, total ->
                if (phase == 1 && total > 0) onProgress(done, total)
            },
        )
        // A run that recognized no characters is treated like an empty document.
        return if (result.recognizedCharacters > 0) result.ir else null
    }

    private companion object {
        const val PDF_PAGE_SCANNED = 1
    }
}
