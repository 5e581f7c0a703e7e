package app.support2

import android.view.ViewGroup

/**
 * A view that places its overlays inside [container]; overlay rectangles are measured in that
 * container's coordinates.
 */
interface ContainerView {
    val container: ViewGroup
}
