package shape

import android.view.View
import drawing.ShapeItem

/**
 * Edits the shape being drawn on [view]: option changes replace [activeShape]'s style, redraw
 * [view] and ask [controller] to re-render the page region under the shape.
 */
class ShapeEditController(
    @JvmField val view: View,
    @JvmField val controller: RegionUpdater
) {
    /** The shape being edited; null when none is. */
    @JvmField
    var activeShape: ShapeItem? = null
}

/** Re-renders the page region a shape covers once its style changed. */
fun interface RegionUpdater {
    fun scheduleRegionUpdate()
}
