package overlay

import android.graphics.Matrix
import android.graphics.RectF
import android.view.View

/**
 * The zoom and pan of a page shown in [view]: [matrix] maps page content coordinates to view
 * coordinates. Overlays use it to move rectangles between the two.
 */
class ViewportController(@JvmField val view: View) {

    /** Content to view transform; identity until the page is zoomed or panned. */
    @JvmField
    val matrix = Matrix()

    /** The current content to view transform. */
    fun getTransform(): Transform = Transform(matrix)

    /**
     * Maps [rect] from view coordinates back into content coordinates (the inverse of
     * [getTransform]); a transform that can't be inverted returns the rectangle unchanged.
     */
    fun project(rect: RectF): RectF {
        val inverse = Matrix()
        val result = RectF(rect)
        if (matrix.invert(inverse)) inverse.mapRect(result)
        return result
    }

    /** A fixed snapshot of a transform that maps rectangles into new ones. */
    class Transform(matrix: Matrix) {
        private val matrix = Matrix(matrix)

        /** A new rectangle holding [rect] mapped by this transform; null maps as an empty rect. */
        fun mapRect(rect: RectF?): RectF {
            val result = RectF(rect ?: RectF())
            matrix.mapRect(result)
            return result
        }
    }
}
