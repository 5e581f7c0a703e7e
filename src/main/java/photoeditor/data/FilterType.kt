package photoeditor.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import app.filter.FilterProcessor

/**
 * The filters a scanned page can get in the photo editor. Each one is run at export by a
 * [FilterProcessor] in its [processorMode] (see FilterProcessor.applyFilter: 0 magic, 1 native
 * document filter, 3 native filter with a contrast fallback, 4 copy only); [render] draws a quick
 * preview of it on the CPU for the filter strip.
 *
 * The ordinal is part of the thumbnail cache key (FilterTransformation), so new filters go last.
 */
enum class FilterType(val label: String, val isPremium: Boolean, val processorMode: Int) {
    NONE("Original", false, 4),
    CONTRAST("Contrast", false, 3),
    BRIGHTNESS("Brighten", false, 0),
    SHARPEN("Sharpen", false, 1);

    /** A processor that applies this filter to a full-size page bitmap. */
    fun createProcessor(context: Context): FilterProcessor = FilterProcessor(context, processorMode)

    /** Same as [createProcessor]. */
    fun createFilter(context: Context): FilterProcessor = createProcessor(context)

    companion object {

        /**
         * A new bitmap showing [filter] applied to [source] at [strength] (0 none, 1 full; null
         * means full). NONE gives an unchanged copy. Example: CONTRAST at 1 stretches the
         * channels by 1.5 around mid-grey. A null [source] (a page that could not be decoded)
         * renders on a blank 200x200 bitmap, the stand-in FilterAdapter uses when reading fails.
         */
        @JvmStatic
        fun render(source: Bitmap?, filter: FilterType, strength: Float?): Bitmap {
            val s = (strength ?: 1f).coerceIn(0f, 1f)
            val out = (source ?: Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
                .copy(Bitmap.Config.ARGB_8888, true)
            when (filter) {
                NONE -> Unit
                CONTRAST -> {
                    val scale = 1f + 0.5f * s
                    val shift = 128f * (1f - scale)
                    applyMatrix(out, ColorMatrix(floatArrayOf(
                        scale, 0f, 0f, 0f, shift,
                        0f, scale, 0f, 0f, shift,
                        0f, 0f, scale, 0f, shift,
                        0f, 0f, 0f, 1f, 0f
                    )))
                }
                BRIGHTNESS -> {
                    val shift = 40f * s
                    applyMatrix(out, ColorMatrix(floatArrayOf(
                        1f, 0f, 0f, 0f, shift,
                        0f, 1f, 0f, 0f, shift,
                        0f, 0f, 1f, 0f, shift,
                        0f, 0f, 0f, 1f, 0f
                    )))
                }
                SHARPEN -> sharpen(out, s)
            }
            return out
        }

        private fun applyMatrix(bitmap: Bitmap, matrix: ColorMatrix) {
            val copy = bitmap.copy(Bitmap.Config.ARGB_8888, false)
            val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply { colorFilter = ColorMatrixColorFilter(matrix) }
            Canvas(bitmap).drawBitmap(copy, 0f, 0f, paint)
            copy.recycle()
        }

        /** Unsharp 3x3 kernel (centre 1 + 4a, edges -a) on the RGB channels; edges are kept. */
        private fun sharpen(bitmap: Bitmap, strength: Float) {
            val w = bitmap.width
            val h = bitmap.height
            if (w < 3 || h < 3 || strength <= 0f) return
            val src = IntArray(w * h)
            bitmap.getPixels(src, 0, w, 0, 0, w, h)
            val dst = src.copyOf()
            val a = strength
            for (y in 1 until h - 1) {
                for (x in 1 until w - 1) {
                    val i = y * w + x
                    var pixel = src[i] and -0x1000000
                    for (shift in intArrayOf(16, 8, 0)) {
                        val c = (src[i] shr shift) and 0xff
                        val n = ((src[i - w] shr shift) and 0xff) + ((src[i + w] shr shift) and 0xff) +
                            ((src[i - 1] shr shift) and 0xff) + ((src[i + 1] shr shift) and 0xff)
                        val v = ((1f + 4f * a) * c - a * n).toInt().coerceIn(0, 255)
                        pixel = pixel or (v shl shift)
                    }
                    dst[i] = pixel
                }
            }
            bitmap.setPixels(dst, 0, w, 0, 0, w, h)
        }
    }
}
