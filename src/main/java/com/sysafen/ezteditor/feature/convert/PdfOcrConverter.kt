/*
 * Converts an opened PDF, referenced by a native handle, into DOCX bytes that carry OCR text for
 * scanned pages. recognize visits every page and runs OCR only on selected pages whose flags mark
 * them as scanned. It serializes the per-page results to an IR string, which convert then passes
 * to the native DOCX builder. Progress is reported as phase 1 during recognition and phase 2
 * during the build. Cancellation is checked before each page and again before the native call.
 */
package com.sysafen.ezteditor.feature.convert

import android.graphics.Bitmap
import com.sysafen.ezteditor.core.engine.PdfContentMode
import com.sysafen.ezteditor.core.engine.PdfProgressListener
import com.sysafen.ezteditor.core.engine.VdNative
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.ensureActive

class PdfOcrConverter {
    suspend fun convert(
        handle: Long,
        pageFlags: IntArray,
        options: Int,
        mode: OcrMode = OcrMode.AUTO,
        selectedPages: IntArray = IntArray(0),
        contentMode: PdfContentMode = PdfContentMode.ALL,
        keepText: Boolean = true,
        keepImages: Boolean = true,
        onProgress: (Int, Int, Int) -> Unit = { _, _, _ -> },
        isCancelled: () -> Boolean = { false },
    ): PdfOcrConversion {
        val recognized = recognize(
            handle = handle,
            pageFlags = pageFlags,
            mode = mode,
            selectedPages = selectedPages,
            onProgress = onProgress,
            isCancelled = isCancelled,
        )
        coroutineContext.ensureActive()
        if (isCancelled()) throw CancellationException()
        // Announces that phase 2 has started with zero counts, before the native listener sends
        // any numbers of its own.
        onProgress(2, 0, 0)
        val bytes = VdNative.pdfWithOcrToDocxOptions(
            handle = handle,
            ocrIrJson = recognized.ir,
            options = options,
            selectedPages = selectedPages,
            contentMode = contentMode.nativeValue,
            keepText = keepText,
            keepImages = keepImages,
            object : PdfProgressListener {
                override fun onProgress(phase: Int, done: Int, total: Int) {
                    // Only native phase 1 carries counts. Any other native phase is reported as
                    // phase 2 with 0/0, so the caller sees a single build phase.
                    onProgress(2, if (phase == 1) done else 0, if (phase == 1) total else 0)
                }
            },
        )
        return PdfOcrConversion(
            docx = bytes,
            scannedPages = recognized.scannedPages,
            recognizedPages = recognized.recognizedPages,
            recognizedCharacters = recognized.recognizedCharacters,
        )
    }

    suspend fun recognize(
        handle: Long,
        pageFlags: IntArray,
        mode: OcrMode = OcrMode.AUTO,
        selectedPages: IntArray = IntArray(0),
        onProgress: (Int, Int, Int) -> Unit = { _, _, _ -> },
        isCancelled: () -> Boolean = { false },
    ): PdfOcrResult {
        require(pageFlags.isNotEmpty()) { "PDF has no page flags" }
        require(mode.isEnabled) { "OCR mode must be enabled" }
        // An empty selection means every page: three page flags give [0, 1, 2].
        val selected = if (selectedPages.isEmpty()) {
            IntArray(pageFlags.size) { it }
        } else {
            var previous = -1
            selectedPages.forEach { pageIndex ->
                require(pageIndex in pageFlags.indices) { "Selected PDF page is out of range" }
                // The indices must be strictly increasing, so [2, 2] and [3, 1] are both rejected.
                require(pageIndex > previous) { "Selected PDF pages must be sorted and unique" }
                previous = pageIndex
            }
            selectedPages.copyOf()
        }
        val selectedByPage = BooleanArray(pageFlags.size).also { flags ->
            selected.forEach { pageIndex -> flags[pageIndex] = true }
        }
        var scannedPages = 0
        var recognizedPages = 0
        var recognizedCharacters = 0
        var completed = 0
        val recognizer = OcrRecognizer(mode)
        try {
            // Maps every PDF page, not only the selected ones, so the IR holds one OcrPage per
            // page. Unselected or unscanned pages keep their real size but have no blocks.
            val pages = pageFlags.mapIndexed { pageIndex, flags ->
            coroutineContext.ensureActive()
            if (isCancelled()) throw CancellationException()
            val size = VdNative.pdfPageSize(handle, pageIndex)
            // A size array with fewer than two values counts as a native failure, and its message
            // comes from lastError.
            if (size.size < 2) error(VdNative.lastError())
            val width = size[0]
            val height = size[1]
            // A page is recognized only when it is selected and the PDF_PAGE_SCANNED bit is set in
            // its flags.
            val blocks = if (selectedByPage[pageIndex] && (flags and PDF_PAGE_SCANNED) != 0) {
                scannedPages += 1
                recognizePage(handle, pageIndex, width, height, recognizer)
            } else {
                emptyList()
            }
            val pageCharacters = blocks.sumOf { block ->
                block.lines.sumOf { it.text.length }
            }
            if (pageCharacters > 0) recognizedPages += 1
            recognizedCharacters += pageCharacters
            if (selectedByPage[pageIndex]) {
                // Progress counts only selected pages, so the second value ends at selected.size.
                onProgress(1, ++completed, selected.size)
            }
            OcrPage(width, height, blocks)
            }
            coroutineContext.ensureActive()
            if (isCancelled()) throw CancellationException()
            return PdfOcrResult(
                ir = OcrIrWriter.write(pages),
                scannedPages = scannedPages,
                recognizedPages = recognizedPages,
                recognizedCharacters = recognizedCharacters,
            )
        } finally {
            // Runs on success, error or cancellation, so the recognizer is closed whenever
            // recognize exits after creating it.
            recognizer.close()
        }
    }

    private suspend fun recognizePage(
        handle: Long,
        pageIndex: Int,
        width: Float,
        height: Float,
        recognizer: OcrRecognizer,
    ): List<OcrBlock> {
        val primaryScale = OcrRenderPolicy.primaryScale(width, height)
        val primary = renderAndRecognize(handle, pageIndex, width, height, primaryScale, recognizer)
        val primaryCharacters = primary.characterCount()
        // A first pass yielding at least MIN_CONFIDENT_CHARACTERS characters is accepted without a
        // retry.
        if (primaryCharacters >= MIN_CONFIDENT_CHARACTERS) return primary
        val retryScale = OcrRenderPolicy.retryScale(width, height)
        // Retries only when the retry scale is at least 12% larger. With a primary scale of 2.0,
        // the retry scale must be 2.24 or more.
        if (retryScale < primaryScale * 1.12f) return primary
        val retry = renderAndRecognize(handle, pageIndex, width, height, retryScale, recognizer)
        // A tie keeps the primary result. The retry wins only with strictly more characters.
        return if (retry.characterCount() > primaryCharacters) retry else primary
    }

    private suspend fun renderAndRecognize(
        handle: Long,
        pageIndex: Int,
        width: Float,
        height: Float,
        scale: Float,
        recognizer: OcrRecognizer,
    ): List<OcrBlock> {
        // Each dimension is clamped to at least 1 pixel. A width of 0.3 at scale 1 rounds to 0 and
        // becomes 1.
        val bitmap = Bitmap.createBitmap(
            max(1, (width * scale).roundToInt()),
            max(1, (height * scale).roundToInt()),
            Bitmap.Config.ARGB_8888,
        )
        try {
            if (!VdNative.pdfRenderPage(handle, pageIndex, bitmap)) error(VdNative.lastError())
            return recognizer.recognize(bitmap, scale)
        } finally {
            // The bitmap is recycled even when rendering or recognition throws.
            bitmap.recycle()
        }
    }

    private fun List<OcrBlock>.characterCount(): Int =
        sumOf { block -> block.lines.sumOf { line -> line.text.length } }

    private companion object {
        /**
         * The bit in a page's flags that marks it as scanned.
         */
        const val PDF_PAGE_SCANNED = 1
        /**
         * The character count at which the first OCR pass is accepted without a retry.
         */
        const val MIN_CONFIDENT_CHARACTERS = 12
    }
}
