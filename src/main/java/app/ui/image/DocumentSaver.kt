package app.ui.image

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.util.SizeF
import android.view.View
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.google.android.flexbox.AlignContent
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.itextpdf.text.Document
import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.pdf.PdfWriter
import com.synedor.documentreader.wordoffice.CollagePDFActivity
import imagetopdf.ImageItem
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * The collage controller of [CollagePDFActivity]: lays the picked images out on A4 pages as a
 * grid of [rows] × [columns] cells, [imageCount] images per page, and writes those pages to a PDF.
 *
 * The activity sets [mode], [orientation], [quality], [margin], [host], [images] and [cache], then
 * calls [load]; each layout tile sets [imageCount], [rows], [columns] and [layoutType] and calls
 * [applyLayout]. The images reach each page through Glide and a [BitmapTarget], which sizes a
 * tile with [computeFitSize] from [containerWidth], [containerHeight], [scaleX] and [scaleY].
 */
class DocumentSaver {
    /** How [prepareImages] reads the picked list: 1 for [ImageItem]s, else file paths. */
    @JvmField var mode = 0

    /** Page orientation as a [Configuration] value: ORIENTATION_LANDSCAPE (2) turns the page. */
    @JvmField var orientation = Configuration.ORIENTATION_PORTRAIT

    /** Compression level as in the convert options (0 low, 1 medium, 2 high); see [jpegQuality]. */
    @JvmField var quality = 0

    /** Page margin as in the convert options (0 none, 1 small, 2 big); see [marginPoints]. */
    @JvmField var margin = 0

    /** The collage screen; its listParentView holds the page views. */
    @JvmField var host: CollagePDFActivity? = null

    /** The images to lay out, in order, as [Uri]s (see [prepareImages]). */
    @JvmField var images: ArrayList<Any?> = ArrayList()

    /** Page views of the current layout by page index; [renderPages] draws them in that order. */
    @JvmField var cache: HashMap<Int, FlexboxLayout> = HashMap()

    /** Images placed on one page. */
    @JvmField var imageCount = 1

    /** Grid rows per page; a tile is at most 1/rows of the usable page height. */
    @JvmField var rows = 1

    /** Grid columns per page; a tile is at most 1/columns of the usable page width. */
    @JvmField var columns = 1

    /**
     * Flexbox direction of the tiles on a page: 0 (FlexDirection.ROW) fills rows left to right,
     * 2 (FlexDirection.COLUMN) fills columns top to bottom.
     */
    @JvmField var layoutType = 0

    /** Page width in pixels on screen, set by [applyLayout]. */
    @JvmField var containerWidth = 0

    /** Page height in pixels on screen, set by [applyLayout]. */
    @JvmField var containerHeight = 0

    /** Divisor of the page width for one tile: the column count of the layout. */
    @JvmField var scaleX = 1f

    /** Divisor of the page height for one tile: the row count of the layout. */
    @JvmField var scaleY = 1f

    /** The context tiles are created in: the host activity. */
    val context: Context
        get() = host!!

    /** A4 in PDF points, turned when [orientation] is landscape. */
    private val pageSize
        get() = if (orientation == Configuration.ORIENTATION_LANDSCAPE) PageSize.A4.rotate() else PageSize.A4

    /** JPEG quality of the rendered pages: low compression keeps most detail. */
    private val jpegQuality
        get() = when (quality) {
            0 -> 100
            1 -> 80
            else -> 60
        }

    /** Margin in PDF points around the collage on each side. */
    private val marginPoints
        get() = when (margin) {
            0 -> 0f
            1 -> 18f
            else -> 36f
        }

    /** Builds the first layout, with the fields the activity set (one image per page by default). */
    fun load() {
        applyLayout()
    }

    /**
     * Rebuilds the pages in the host's listParentView for the current grid: one white A4-shaped
     * flexbox page per [imageCount] images (9 images at 4 per page give 3 pages), each image loaded
     * by Glide into a [BitmapTarget] that adds it as a tile.
     */
    fun applyLayout() {
        val activity = host!!
        val parent: LinearLayout = activity.listParentView
        parent.removeAllViews()
        cache.clear()
        val page = pageSize
        val metrics = activity.resources.displayMetrics
        containerWidth = metrics.widthPixels
        containerHeight = (containerWidth * page.height / page.width).toInt()
        scaleX = columns.toFloat()
        scaleY = rows.toFloat()
        val perPage = maxOf(1, imageCount)
        images.chunked(perPage).forEachIndexed { index, pageImages ->
            val pageView = FlexboxLayout(activity)
            pageView.setBackgroundColor(Color.WHITE)
            pageView.flexWrap = FlexWrap.WRAP
            pageView.flexDirection = layoutType
            pageView.justifyContent = JustifyContent.CENTER
            pageView.alignContent = AlignContent.CENTER
            val params = LinearLayout.LayoutParams(containerWidth, containerHeight)
            params.setMargins(0, 0, 0, 30)
            parent.addView(pageView, params)
            cache[index] = pageView
            for (image in pageImages) {
                Glide.with(activity).asBitmap().load(image).into(BitmapTarget(this, pageView))
            }
        }
    }

    /**
     * Draws each page view of [cache], in page order, into a bitmap of its size. Runs on the main
     * thread, since views are drawn there.
     */
    fun renderPages(): List<Bitmap> = cache.keys.sorted().map { index ->
        val view: View = cache[index]!!
        val width = if (view.width > 0) view.width else containerWidth
        val height = if (view.height > 0) view.height else containerHeight
        if (view.width == 0) {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
            view.layout(0, 0, width, height)
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        bitmap
    }

    /**
     * Writes [pages] to [file] as a PDF, one A4 page each, the page image scaled to fit inside the
     * margin and centred. [onPage] gets the count of pages written so far.
     */
    fun writePdf(pages: List<Bitmap>, file: File, onPage: (Int) -> Unit) {
        val size = pageSize
        val inset = marginPoints
        val document = Document(size, inset, inset, inset, inset)
        FileOutputStream(file).use { out ->
            PdfWriter.getInstance(document, out)
            document.open()
            pages.forEachIndexed { index, bitmap ->
                val bytes = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, bytes)
                val image = Image.getInstance(bytes.toByteArray())
                image.scaleToFit(size.width - 2 * inset, size.height - 2 * inset)
                image.setAbsolutePosition(
                    (size.width - image.scaledWidth) / 2,
                    (size.height - image.scaledHeight) / 2
                )
                if (index > 0) document.newPage()
                document.add(image)
                onPage(index + 1)
            }
            document.close()
        }
    }

    companion object {
        /**
         * The picked [images] as Uris Glide can load: with [mode] 1 each item is an [ImageItem]
         * and its uri is taken, otherwise each item is a file path.
         */
        @JvmStatic
        fun prepareImages(mode: Int, images: List<*>): ArrayList<Any?> {
            val result = ArrayList<Any?>(images.size)
            for (item in images) {
                result.add(if (mode == 1) (item as ImageItem).uri else Uri.fromFile(File(item as String)))
            }
            return result
        }

        /**
         * The largest size with the aspect ratio of [width] × [height] that fits in
         * [maxWidth] × [maxHeight]. Example: 1000 × 500 in 540 × 540 gives 540 × 270.
         */
        @JvmStatic
        fun computeFitSize(width: Int, height: Int, maxWidth: Float, maxHeight: Float): SizeF {
            val scale = minOf(maxWidth / width, maxHeight / height)
            return SizeF(width * scale, height * scale)
        }
    }
}
