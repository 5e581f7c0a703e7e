package views

import android.view.View
import androidx.viewbinding.ViewBindings

/** Finds views inside an inflated layout, for code that binds a layout by hand. */
object ViewFinder {
    /**
     * The view with [id] among [root] and its descendants, or null when the layout has none
     * (a layout variant without that view).
     */
    @JvmStatic
    fun findChildView(id: Int, root: View): View? = ViewBindings.findChildViewById(root, id)
}
