/*
 * Tells a list differ whether two page states are the same page and whether it must be redrawn:
 * identity is the page URI alone, while content also compares filter, rotation, flip, tone
 * adjustments and both corner sets.
 */
package nortezo

import androidx.recyclerview.widget.DiffUtil
import photoeditor.data.PageState

class FilterDiffCallback : DiffUtil.ItemCallback<PageState>() {
    override fun areItemsTheSame(oldItem: PageState, newItem: PageState): Boolean = oldItem.uri == newItem.uri

    /**
     * Corner arrays are compared element by element, since == on arrays compares references only.
     */
    override fun areContentsTheSame(oldItem: PageState, newItem: PageState): Boolean =
        oldItem.uri == newItem.uri
                && oldItem.filterType == newItem.filterType
                && oldItem.rotation == newItem.rotation
                && oldItem.flipX == newItem.flipX
                && oldItem.brightness == newItem.brightness
                && oldItem.contrast == newItem.contrast
                && oldItem.saturation == newItem.saturation
                && oldItem.warmth == newItem.warmth
                && oldItem.corners.contentEquals(newItem.corners)
                && oldItem.cornersWithAI.contentEquals(newItem.cornersWithAI)
}
