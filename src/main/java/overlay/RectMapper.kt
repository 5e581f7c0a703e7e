package overlay

import android.graphics.RectF

/**
 * Converts rectangles between a container's coordinates and the coordinates of the content
 * shown, zoomed and panned, in its viewport.
 */
interface RectMapper {
    /** Maps [childRect] from container coordinates into content coordinates. */
    fun toContentRect(childRect: RectF?): RectF?

    /** Maps [descendantRect] from content coordinates back into container coordinates. */
    fun toContainerRect(descendantRect: RectF?): RectF?
}
