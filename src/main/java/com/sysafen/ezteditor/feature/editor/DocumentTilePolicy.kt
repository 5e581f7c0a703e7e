/*
 * Pure policy for a tiled document view. Scales are compared through integer keys in hundredths,
 * and those keys also name cached tiles. The rules decide which scales stay retained and which
 * complete scale can stand in while the target renders. They also set how a zoom snapshot is
 * transformed and how many tiles the cache may hold.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.common.StableRasterPolicy
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

object DocumentTilePolicy {
    private const val MIN_CACHE_TILES = 24
    private const val MAX_CACHE_TILES = 60

    fun tileKey(scale: Float, col: Int, row: Int): String =
        "${scaleKey(scale)}:$col:$row"

    /**
     * Keeps a scale whose key matches the scale being rendered or, when present, the one on
     * screen.
     */
    fun shouldRetainScale(targetScale: Float, renderScale: Float, displayScale: Float?): Boolean {
        val targetKey = scaleKey(targetScale)
        return targetKey == scaleKey(renderScale) ||
            (displayScale != null && targetKey == scaleKey(displayScale))
    }

    /**
     * This parses as (!hasPendingTiles && displayScale == null) || shouldRetainScale. With nothing
     * pending and no display scale, every scale is kept.
     */
    fun shouldRetainScaleWhileReplacing(
        targetScale: Float,
        renderScale: Float,
        displayScale: Float?,
        hasPendingTiles: Boolean
    ): Boolean =
        !hasPendingTiles && displayScale == null ||
            shouldRetainScale(targetScale, renderScale, displayScale)

    /**
     * Rounds to hundredths so nearby floats compare equal; e.g. 1.234 and 1.226 both give 123.
     */
    fun scaleKey(scale: Float): Int = (scale * 100f).roundToInt()

    // Returns the nearest other raster scale whose current-generation tiles fully cover the viewport.
    fun closestCompleteFallbackScale(
        tiles: Collection<TileCoverage>,
        targetScale: Float,
        currentGeneration: Int,
        viewLeft: Float,
        viewRight: Float,
        viewTop: Float,
        viewBottom: Float,
        tileSize: Int
    ): Float? {
        if (tileSize <= 0 || viewRight <= viewLeft || viewBottom <= viewTop) {
            return null
        }
        val targetKey = scaleKey(targetScale)
        // Tiles from other generations are ignored, both as key candidates and for coverage.
        val generationTiles = tiles.filter { isCurrent(it.generation, currentGeneration) }
        val availableKeys = generationTiles.asSequence()
            .map { scaleKey(it.rasterScale) }
            .filter { it != targetKey }
            .distinct()
            .sortedBy { abs(it - targetKey) }
        for (key in availableKeys) {
            // The returned scale is rebuilt from the key, so it is the rounded value rather than
            // the tile's exact rasterScale.
            val scale = key / 100f
            // Tile edge length in document units; e.g. tileSize 256 at scale 2.0 gives 128.
            val step = tileSize / scale
            val left = floor(viewLeft / step).toInt()
            // The 0.01 pull-in keeps an edge lying exactly on a tile boundary from demanding the
            // next tile: viewRight 256 with step 128 gives right 1, not 2.
            val right = floor((viewRight - 0.01f) / step).toInt()
            val top = floor(viewTop / step).toInt()
            val bottom = floor((viewBottom - 0.01f) / step).toInt()
            val scaleTiles = generationTiles.asSequence()
                .filter { scaleKey(it.rasterScale) == key }
                .mapTo(HashSet()) { Pair(it.col, it.row) }
            val covered = (top..bottom).all { row ->
                (left..right).all { col -> Pair(col, row) in scaleTiles }
            }
            if (covered) {
                return scale
            }
        }
        return null
    }

    fun isCurrent(generation: Int, currentGeneration: Int): Boolean =
        generation == currentGeneration

    fun canDrawCurrentScaleTile(
        scaleKey: Int,
        displayScaleKey: Int,
        drawTargetScale: Boolean
    ): Boolean = (isCurrent(scaleKey, displayScaleKey) || drawTargetScale)

    /**
     * The range must end strictly before totalCount, so a prefetch reaching the last index is
     * refused.
     */
    fun canSchedulePrefetch(startIndex: Int, count: Int, totalCount: Int): Boolean =
        totalCount > 0 && startIndex >= 0 && count >= 0 && startIndex + count < totalCount

    fun rasterScale(targetScale: Float): Float =
        StableRasterPolicy.bucket(targetScale, SCALE_STEPS, MIN_RASTER_SCALE)

    fun rasterScaleDuringAnimation(targetScale: Float, committedRasterScale: Float): Float =
        StableRasterPolicy.duringInteraction(
            targetScale, committedRasterScale, SCALE_STEPS, MIN_RASTER_SCALE
        )

    fun zoomSnapshotTransform(
        zoomTo: Float,
        displayZoom: Float,
        pivotDocX: Float,
        pivotDocY: Float,
        anchorDocX: Float,
        anchorDocY: Float,
        pdfScrollX: Float,
        pdfScrollY: Float,
        anchorViewX: Float,
        anchorViewY: Float
    ): ZoomSnapshotTransform {
        // Non-positive zooms yield the identity transform instead of dividing by zero.
        if (zoomTo <= 0f || displayZoom <= 0f) {
            return ZoomSnapshotTransform(1f, 0f, 0f)
        }
        // E.g. displayZoom 1.5 with zoomTo 3 draws the snapshot at half size.
        val displayScale = displayZoom / zoomTo
        return ZoomSnapshotTransform(
            scale = displayScale,
            translateX = (pivotDocX - anchorDocX) * displayZoom + anchorViewX - pdfScrollX,
            translateY = (pivotDocY - anchorDocY) * displayZoom + anchorViewY - pdfScrollY
        )
    }

    private const val SCALE_STEPS = 100f
    private const val MIN_RASTER_SCALE = 0.25f

    fun cacheTileLimit(maxMemoryBytes: Long, tileSize: Int): Int {
        if (maxMemoryBytes <= 0L || tileSize <= 0) {
            return MIN_CACHE_TILES
        }
        // Uses four bytes per pixel, and the budget is one eighth of maxMemoryBytes. E.g. 256 MiB
        // with 512-pixel tiles gives 32 tiles, inside the 24 to 60 clamp.
        val bytesPerTile = tileSize.toLong() * tileSize.toLong() * 4L
        val budgetedTiles = (maxMemoryBytes / 8L / bytesPerTile).toInt()
        return budgetedTiles.coerceIn(MIN_CACHE_TILES, MAX_CACHE_TILES)
    }
}
