/*
 * Turns PDF bytes into PPTX bytes. It opens a native PDF handle, works out which pages to use, and
 * creates an empty slide session. For each page it adds a slide if needed, renders the page into a
 * bitmap, encodes it as PNG and applies a shape batch that holds the picture at fitted bounds. The
 * native handle and the session are released in the outer finally, whether the conversion succeeds
 * or throws. The helper methods are pure size and selection calculations, so they can be tested
 * without rendering.
 */
package com.sysafen.ezteditor.core.engine

import android.content.Context
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlin.math.sqrt

/**
 * PDF -> PRESENTATION. Each selected PDF page is rendered to a PNG picture and placed,
 * centered with its aspect ratio kept, on its own slide of a new PPTX container.
 * This is a page image presentation, not editable slide text.
 *
 * The work is PDF page rendering plus create/apply/export commands on a private
 * [SlidesSession].
 */
internal object PdfToSlidesConverter {

    /**
     * Pages render at twice their size unless the edge or pixel cap below gives a smaller scale.
     */
    private const val DEFAULT_RENDER_SCALE = 2f
    private const val MAX_PAGES = 1000
    /**
     * With ARGB_8888 at four bytes per pixel, this cap keeps one page bitmap near 16 MB.
     */
    private const val MAX_RENDER_PIXELS = 4f * 1_000_000f
    private const val MAX_RENDER_EDGE = 2048f

    internal data class Rect(val x: Float, val y: Float, val width: Float, val height: Float)

    /**
     * @param onProgress called after each page has been placed on its slide.
     */
    suspend fun convert(
        context: Context,
        pdf: ByteArray,
        requestedPages: IntArray = IntArray(0),
        onProgress: (PdfSlidesProgress) -> Unit = {},
    ): ByteArray {
        if (pdf.isEmpty()) throw IllegalArgumentException("The source PDF is empty.")
        // Both are declared outside the try so the finally block can release whatever was opened
        // before a failure.
        var handle = 0L
        var output: SlidesSession? = null
        try {
            handle = VdNative.pdfOpen(pdf)
            // A zero handle means the open failed, so the native error text is used, or the
            // fallback if it is blank.
            if (handle == 0L) throw FormatConversionException(VdNative.lastError().ifBlank { "Cannot open the source PDF." })
            val pageCount = VdNative.pdfPageCount(handle)
            if (pageCount <= 0) throw FormatConversionException("The PDF has no pages.")
            val pages = resolvePages(pageCount, requestedPages)
            // The limit counts the selected pages, not the document's total page count.
            if (pages.size > MAX_PAGES) {
                throw FormatConversionException("The PDF has too many pages for a slide deck.")
            }
            val app = context.applicationContext
            val created = SlidesSession.createEmpty(app)
                ?: throw FormatConversionException(SlidesSession.lastError().ifBlank { "Cannot create the slide deck." })
            output = created
            // The slide size is read once and used to fit every page.
            val slide = created.refreshMeta()
            for (position in pages.indices) {
                val pageIndex = pages[position]
                // Cancellation is checked between pages; the finally block still closes the
                // session and the handle.
                currentCoroutineContext().ensureActive()
                val pageSize = VdNative.pdfPageSize(handle, pageIndex)
                // Width and height must both be present and positive, otherwise renderSize and
                // fitRect would divide by zero.
                if (pageSize.size < 2 || pageSize[0] <= 0f || pageSize[1] <= 0f) {
                    throw FormatConversionException("Cannot read PDF page ${pageIndex + 1}.")
                }
                // The empty session already holds the first slide.
                if (position > 0) {
                    // The slide index equals the position, so slides are appended in order after
                    // those made on earlier passes. A first result of zero is treated as failure.
                    val addSlide = SlideOpBatch().apply { addSlide(position) }
                    val result = created.apply(addSlide)
                    if (result.isEmpty() || result[0] == 0) throw FormatConversionException("Cannot create slide ${pageIndex + 1}.")
                }
                val renderSize = renderSize(pageSize[0], pageSize[1])
                // The bitmap is recycled in the finally block below even when rendering, encoding
                // or placing throws.
                val bitmap = Bitmap.createBitmap(renderSize.first, renderSize.second, Bitmap.Config.ARGB_8888)
                try {
                    if (!VdNative.pdfRenderPage(handle, pageIndex, bitmap)) {
                        throw FormatConversionException("Cannot render PDF page ${pageIndex + 1}.")
                    }
                    val png = ByteArrayOutputStream(estimatePngCapacity(renderSize.first, renderSize.second)).use { stream ->
                        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                            throw FormatConversionException("Cannot encode PDF page ${pageIndex + 1}.")
                        }
                        stream.toByteArray()
                    }
                    val bounds = fitRect(pageSize[0], pageSize[1], slide.slideWpx, slide.slideHpx)
                    val batch = SlideOpBatch().apply {
                        addShape(
                            slideIndex = position,
                            preset = 1,
                            xfrm = SlideXfrm.fromPx(
                                bounds.x,
                                bounds.y,
                                bounds.width,
                                bounds.height,
                            ),
                            imageBytes = png,
                            imageExt = "png",
                        )
                    }
                    val result = created.apply(batch)
                    if (result.isEmpty() || result[0] == 0) {
                        throw FormatConversionException("Cannot place PDF page ${pageIndex + 1} on its slide.")
                    }
                } finally {
                    bitmap.recycle()
                }
                // The count is 1-based, so after the third of ten selected pages this reports 3 of
                // 10.
                onProgress(PdfSlidesProgress(position + 1, pages.size))
            }
            // A last cancellation check runs before the export.
            currentCoroutineContext().ensureActive()
            val exported = created.exportPptx()
            if (exported.isEmpty()) throw FormatConversionException("The PPTX writer returned an empty file.")
            return exported
        } finally {
            output?.close()
            if (handle != 0L) VdNative.pdfClose(handle)
        }
    }

    /**
     * Page numbers are zero-based. An empty request selects every page; otherwise the pages must
     * be in range and strictly ascending. With pageCount 5, [0,2,4] passes, [2,2] fails the
     * duplicate check and [3,1] fails the order check. Each failed require throws
     * IllegalArgumentException.
     */
    internal fun resolvePages(pageCount: Int, requested: IntArray): IntArray {
        require(pageCount > 0) { "The PDF has no pages." }
        if (requested.isEmpty()) return IntArray(pageCount) { it }
        var previous = -1
        requested.forEach { page ->
            require(page in 0 until pageCount) { "PDF page selection is out of range." }
            require(page > previous) { "PDF pages must be sorted without duplicates." }
            previous = page
        }
        // A copy is returned, so later changes to the caller's array do not affect the selection.
        return requested.copyOf()
    }

    private fun renderSize(pageWidth: Float, pageHeight: Float): Pair<Int, Int> {
        // The smallest of four scales wins. A 612x792 page gives 2, 3.35, 2.59 and 2.87, so 2
        // yields 1224x1584. A 2000x3000 page is limited by the edge cap at 0.683, yielding
        // 1365x2048.
        val scale = minOf(
            DEFAULT_RENDER_SCALE,
            MAX_RENDER_EDGE / pageWidth,
            MAX_RENDER_EDGE / pageHeight,
            sqrt(MAX_RENDER_PIXELS / (pageWidth * pageHeight)),
        )
        // coerceAtLeast keeps a very small page at no less than one pixel on each side.
        return Pair(
            (pageWidth * scale).toInt().coerceAtLeast(1),
            (pageHeight * scale).toInt().coerceAtLeast(1),
        )
    }

    /** Preserves the source PDF aspect ratio inside the destination slide. */
    internal fun fitRect(
        pageWidth: Float,
        pageHeight: Float,
        slideWidth: Float,
        slideHeight: Float,
    ): Rect {
        require(pageWidth > 0f && pageHeight > 0f && slideWidth > 0f && slideHeight > 0f)
        // For a 612x792 page on a 960x540 slide, the scale is min(1.569, 0.682) = 0.682. That
        // gives 417.3x540, placed at x 271.4, y 0.
        val scale = minOf(slideWidth / pageWidth, slideHeight / pageHeight)
        val width = pageWidth * scale
        val height = pageHeight * scale
        return Rect(
            x = (slideWidth - width) / 2f,
            y = (slideHeight - height) / 2f,
            width = width,
            height = height,
        )
    }

    /**
     * Width times height in bytes, capped at 8 MiB, is only the starting buffer size; the stream
     * grows as needed.
     */
    private fun estimatePngCapacity(width: Int, height: Int): Int =
        minOf(width.toLong() * height.toLong(), 8L * 1024L * 1024L).toInt()
}
