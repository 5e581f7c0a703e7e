/*
 * Computes one frame of an edit zoom transition. Zoom is interpolated linearly, and scroll is set
 * so a content point moves from its start scroll position toward an anchor at a fraction of the
 * viewport.
 */
package com.sysafen.ezteditor.feature.editor

object EditZoomGeometry {
    data class Frame(val zoom: Float, val scrollX: Float, val scrollY: Float)

    fun frame(
        iz: Float,
        tz: Float,
        progress: Float,
        contentCenterX: Float,
        lineTop: Float,
        lineHeight: Float,
        docWidth: Float,
        vw: Float,
        vh: Float,
        startScrollX: Float,
        startScrollY: Float,
        anchorHorizontalRatio: Float = 0.3f,
        anchorVerticalRatio: Float = 0.35f
    ): Frame {
        val p = progress.coerceIn(0f, 1f)
        val z = iz + (tz - iz) * p
        /**
         * Centers the document when it is narrower than the viewport; e.g. vw 1000, docWidth 400
         * and z 2 give inset 100.
         */
        val inset = maxOf(0f, (vw - docWidth * z) / 2f)
        return Frame(
            zoom = z,
            scrollX = inset + contentCenterX * z -
                (startScrollX + (vw * anchorHorizontalRatio - startScrollX) * p),
            scrollY = (lineTop + lineHeight) * z -
                (startScrollY + (vh * anchorVerticalRatio - startScrollY) * p)
        )
    }
}
