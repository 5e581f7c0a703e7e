package com.sysafen.ezteditor.core.engine

import android.graphics.Bitmap

/**
 * Thin entry points into the Word engine for rendering that does not go through an
 * [EditorSession]'s own engine thread: chart previews and tiles drawn for a document handle the
 * caller already holds.
 */
object NativeBridge {
    /**
     * Draws the chart described by [json] (the engine's chart model) into [bitmap]; true when the
     * engine drew it.
     */
    @JvmStatic
    fun renderChartPng(json: String, bitmap: Bitmap): Boolean = VdNative.chartPreview(json, bitmap)

    /**
     * Renders the document area from ([left], [top]) to ([right], [bottom]), in document
     * coordinates, at [scale] into [bitmap]. An empty or inverted area draws nothing.
     */
    @JvmStatic
    fun renderTile(handle: Long, left: Float, top: Float, right: Float, bottom: Float, scale: Float, bitmap: Bitmap) {
        if (handle == 0L || right <= left || bottom <= top) return
        VdNative.renderTile(handle, left, top, right - left, bottom - top, scale, bitmap)
    }
}
