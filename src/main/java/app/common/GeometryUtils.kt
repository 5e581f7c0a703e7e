package app.common

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Geometry shared by the editors, the annotation hit tests and the scanner.
 *
 * Distances are squared (they are compared with a squared radius, so no root is taken). A quad is
 * 8 floats, four corners, whose outline runs corner 0, 1, 3, 2 and back to 0, as annotation quads
 * are stored. A block's transform maps the unit square (0,0)-(1,1) onto the block on the page.
 */
object GeometryUtils {

    /**
     * Lays [root] out edge to edge and pads [target] by the system bars, so content stays clear of
     * the status and navigation bars while backgrounds reach the screen edges.
     */
    @JvmStatic
    fun applyWindowInsets(activity: Activity, root: View, target: View) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            target.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            insets
        }
        ViewCompat.requestApplyInsets(root)
    }

    /** Dark status bar icons when [light] (a light background), light icons otherwise. */
    @JvmStatic
    fun setStatusBarLight(activity: Activity, light: Boolean) {
        val window = activity.window
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = light
    }

    /** The transform placing the unit square on [rect]: scale to its size, then move to its corner. */
    @JvmStatic
    fun matrixForRect(rect: RectF): Matrix = Matrix().apply {
        setScale(rect.width(), rect.height())
        postTranslate(rect.left, rect.top)
    }

    /** Same as [matrixForRect]. */
    @JvmStatic
    fun matrixFromRect(rect: RectF): Matrix = matrixForRect(rect)

    /** Same as [matrixForRect]. */
    @JvmStatic
    fun rectToMatrix(rect: RectF): Matrix = matrixForRect(rect)

    /** Same as [matrixForRect]. */
    @JvmStatic
    fun matrixForBounds(bounds: RectF): Matrix = matrixForRect(bounds)

    /** The page bounds of a block with [matrix]: the unit square mapped through it. */
    @JvmStatic
    fun boundsOf(matrix: Matrix): RectF = RectF(0f, 0f, 1f, 1f).also { matrix.mapRect(it) }

    /**
     * [matrix] followed by the move and scale that takes [oldRect] onto [newRect], so a block keeps
     * its rotation and crop while it is moved or resized. Example: old (0,0,10,10) to new
     * (10,0,30,20) doubles the block and moves it 10 right.
     */
    @JvmStatic
    fun computeMatrix(matrix: Matrix, oldRect: RectF, newRect: RectF): Matrix {
        val result = Matrix(matrix)
        if (oldRect.width() == 0f || oldRect.height() == 0f) return result
        val map = Matrix()
        map.setRectToRect(oldRect, newRect, Matrix.ScaleToFit.FILL)
        result.postConcat(map)
        return result
    }

    /** Same as [computeMatrix]. */
    @JvmStatic
    fun remapMatrix(matrix: Matrix, oldBounds: RectF, newBounds: RectF): Matrix = computeMatrix(matrix, oldBounds, newBounds)

    /** [degrees] brought into [0, 360): -90 gives 270, 405 gives 45. */
    @JvmStatic
    fun normalizeDegrees(degrees: Float): Float {
        val d = degrees % 360f
        return if (d < 0f) d + 360f else d
    }

    /** Squared distance from point (px, py) to the segment (ax, ay)-(bx, by). */
    @JvmStatic
    fun segmentParam(px: Float, py: Float, ax: Float, ay: Float, bx: Float, by: Float): Float {
        val dx = bx - ax
        val dy = by - ay
        val lenSq = dx * dx + dy * dy
        var t = if (lenSq == 0f) 0f else ((px - ax) * dx + (py - ay) * dy) / lenSq
        t = t.coerceIn(0f, 1f)
        val cx = ax + t * dx - px
        val cy = ay + t * dy - py
        return cx * cx + cy * cy
    }

    /** Same as [segmentParam]: squared distance from (px, py) to the segment (ax, ay)-(bx, by). */
    @JvmStatic
    fun distanceToSegment(px: Float, py: Float, ax: Float, ay: Float, bx: Float, by: Float): Float =
        segmentParam(px, py, ax, ay, bx, by)

    /** True when segments p1-p2 and p3-p4 cross or touch. */
    private fun segmentsIntersect(
        x1: Float, y1: Float, x2: Float, y2: Float,
        x3: Float, y3: Float, x4: Float, y4: Float
    ): Boolean {
        fun cross(ax: Float, ay: Float, bx: Float, by: Float, cx: Float, cy: Float) =
            (bx - ax) * (cy - ay) - (by - ay) * (cx - ax)
        val d1 = cross(x3, y3, x4, y4, x1, y1)
        val d2 = cross(x3, y3, x4, y4, x2, y2)
        val d3 = cross(x1, y1, x2, y2, x3, y3)
        val d4 = cross(x1, y1, x2, y2, x4, y4)
        return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))
    }

    /**
     * Squared distance between the segments (x1, y1)-(x2, y2) and (x3, y3)-(x4, y4): 0 when they
     * cross, else the least end-to-segment distance.
     */
    @JvmStatic
    fun segmentDistSq(
        x1: Float, y1: Float, x2: Float, y2: Float,
        x3: Float, y3: Float, x4: Float, y4: Float
    ): Float {
        if (segmentsIntersect(x1, y1, x2, y2, x3, y3, x4, y4)) return 0f
        return minOf(
            minOf(segmentParam(x1, y1, x3, y3, x4, y4), segmentParam(x2, y2, x3, y3, x4, y4)),
            minOf(segmentParam(x3, y3, x1, y1, x2, y2), segmentParam(x4, y4, x1, y1, x2, y2))
        )
    }

    /** Same as [segmentDistSq]. */
    @JvmStatic
    fun segmentDistance(
        x1: Float, y1: Float, x2: Float, y2: Float,
        x3: Float, y3: Float, x4: Float, y4: Float
    ): Float = segmentDistSq(x1, y1, x2, y2, x3, y3, x4, y4)

    /**
     * Least squared distance from the segment (x1, y1)-(x2, y2) to the polyline through points
     * [from] (inclusive) to [to] (exclusive) of [points] (x,y pairs). A single point counts as a
     * dot.
     */
    @JvmStatic
    fun polylineDistSq(points: FloatArray, from: Int, to: Int, x1: Float, y1: Float, x2: Float, y2: Float): Float {
        if (to - from == 1) return segmentParam(points[from * 2], points[from * 2 + 1], x1, y1, x2, y2)
        var best = Float.POSITIVE_INFINITY
        for (i in from until to - 1) {
            val a = i * 2
            best = minOf(best, segmentDistSq(points[a], points[a + 1], points[a + 2], points[a + 3], x1, y1, x2, y2))
        }
        return best
    }

    /** True when (x, y) lies inside the quad at [offset] of [quad] (outline 0, 1, 3, 2). */
    @JvmStatic
    fun containsPointAt(x: Float, y: Float, quad: FloatArray, offset: Int): Boolean {
        val order = intArrayOf(0, 1, 3, 2)
        var inside = false
        var j = 3
        for (i in 0 until 4) {
            val xi = quad[offset + order[i] * 2]
            val yi = quad[offset + order[i] * 2 + 1]
            val xj = quad[offset + order[j] * 2]
            val yj = quad[offset + order[j] * 2 + 1]
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) inside = !inside
            j = i
        }
        return inside
    }

    /** Same as [containsPointAt]. */
    @JvmStatic
    fun containsPoint(x: Float, y: Float, quad: FloatArray, offset: Int): Boolean = containsPointAt(x, y, quad, offset)

    /** Same as [containsPointAt]. */
    @JvmStatic
    fun isInPolygon(x: Float, y: Float, quad: FloatArray, offset: Int): Boolean = containsPointAt(x, y, quad, offset)

    /**
     * The part of [bitmap] inside the four [corners] (8 ints, x,y pairs, in any order), warped
     * flat into a rectangle as wide and high as the quad's longer opposite sides (or, where no
     * perspective mapping exists for them, its bounding box cut out). Fewer than 8 values, or a
     * quad with no area, give [bitmap] itself.
     */
    @JvmStatic
    fun warpPerspective(bitmap: Bitmap, corners: IntArray): Bitmap {
        if (corners.size < 8) return bitmap
        val pts = (0 until 4).map { PointF(corners[it * 2].toFloat(), corners[it * 2 + 1].toFloat()) }
        // Top-left has the least x+y, bottom-right the most; top-right the least y-x, bottom-left the most.
        val tl = pts.minByOrNull { it.x + it.y }!!
        val br = pts.maxByOrNull { it.x + it.y }!!
        val tr = pts.minByOrNull { it.y - it.x }!!
        val bl = pts.maxByOrNull { it.y - it.x }!!
        val width = max(hypot(tr.x - tl.x, tr.y - tl.y), hypot(br.x - bl.x, br.y - bl.y)).roundToInt()
        val height = max(hypot(bl.x - tl.x, bl.y - tl.y), hypot(br.x - tr.x, br.y - tr.y)).roundToInt()
        if (width <= 0 || height <= 0) return bitmap
        val src = floatArrayOf(tl.x, tl.y, tr.x, tr.y, br.x, br.y, bl.x, bl.y)
        val dst = floatArrayOf(0f, 0f, width.toFloat(), 0f, width.toFloat(), height.toFloat(), 0f, height.toFloat())
        val matrix = Matrix()
        if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
            // No perspective mapping for these corners: the page's bounding box is cut out
            // instead.
            val left = minOf(tl.x, bl.x).roundToInt().coerceIn(0, bitmap.width - 1)
            val top = minOf(tl.y, tr.y).roundToInt().coerceIn(0, bitmap.height - 1)
            return Bitmap.createBitmap(
                bitmap, left, top,
                width.coerceAtMost(bitmap.width - left), height.coerceAtMost(bitmap.height - top)
            )
        }
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(bitmap, matrix, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        return out
    }

    /** Same as [warpPerspective]. */
    @JvmStatic
    fun cropToCorners(bitmap: Bitmap, corners: IntArray): Bitmap = warpPerspective(bitmap, corners)

    /** Same as [warpPerspective]. */
    @JvmStatic
    fun crop(bitmap: Bitmap, corners: IntArray): Bitmap = warpPerspective(bitmap, corners)
}
