/*
 * Drives one zoom animation as a self-reposting frame callback. Each frame eases zoom from
 * zoomFrom to zoomTo around a fixed view anchor. The final frame settles the raster scale, clears
 * the animation state and notifies the listener.
 */
package com.sysafen.ezteditor.feature.editor

import android.os.SystemClock

class DocumentViewZoomAnimationStep(
    private val gen: Int,
    private val view: DocumentView,
    private val startTime: Long,
    private val duration: Long,
    private val zoomFrom: Float,
    private val zoomTo: Float,
    private val anchorViewX: Float,
    private val anchorViewY: Float
) : Runnable {
    override fun run() {
        // A generation mismatch means this animation was superseded, so it returns without
        // reposting.
        if (gen != view.zoomAnimGeneration) return
        // Clamping makes the last frame land exactly on zoomTo; e.g. 150 ms into 300 ms gives raw
        // 0.5 and eased 0.75.
        val raw = ((SystemClock.uptimeMillis() - startTime).toFloat() / duration).coerceAtMost(1f)
        // Quadratic ease-out toward the target zoom.
        val eased = 1f - (1f - raw) * (1f - raw)
        view.applyZoom(zoomFrom + (zoomTo - zoomFrom) * eased, anchorViewX, anchorViewY)
        if (raw < 1f) {
            view.postOnAnimation(this)
        } else {
            val finalRasterScale = DocumentTilePolicy.rasterScale(view.zoomEff())
            view.captureZoomTransitionIfRasterChanges(view.zoomAnimRasterScale, finalRasterScale)
            view.zoomAnimActive = false
            view.zoomAnimRasterScale = 0f
            view.invalidate()
            view.listener?.onZoomGesture(view.zoom)
        }
    }
}
