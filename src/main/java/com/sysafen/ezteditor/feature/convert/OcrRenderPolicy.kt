package com.sysafen.ezteditor.feature.convert

import kotlin.math.sqrt

/**
 * Render scales (pixels per PDF point) for OCR. The first pass renders at about 200 dpi, the
 * retry for pages that gave little text at about 300 dpi; both stay under a bitmap budget so a
 * large page can't exhaust memory. Example: an A4 page (595 x 842 pt) renders at 2.78 first
 * (1653 x 2339 px) and 4.17 on retry.
 */
object OcrRenderPolicy {
    private const val PRIMARY_DPI = 200f
    private const val RETRY_DPI = 300f
    private const val POINTS_PER_INCH = 72f
    private const val MAX_EDGE_PX = 4096f
    private const val PRIMARY_MAX_PIXELS = 8_000_000f
    private const val RETRY_MAX_PIXELS = 16_000_000f

    fun primaryScale(width: Float, height: Float): Float = scale(width, height, PRIMARY_DPI, PRIMARY_MAX_PIXELS)

    fun retryScale(width: Float, height: Float): Float = scale(width, height, RETRY_DPI, RETRY_MAX_PIXELS)

    private fun scale(width: Float, height: Float, dpi: Float, maxPixels: Float): Float {
        if (width <= 0f || height <= 0f) return dpi / POINTS_PER_INCH
        return minOf(
            dpi / POINTS_PER_INCH,
            MAX_EDGE_PX / width,
            MAX_EDGE_PX / height,
            sqrt(maxPixels / (width * height)),
        )
    }
}
