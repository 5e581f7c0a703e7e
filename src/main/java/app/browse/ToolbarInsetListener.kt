/*
 * Fits a toolbar view below the status bar and cutout. Its height becomes extraHeight plus the
 * taller of the two top insets, with the status-bar inset measured even while hidden. Its top
 * padding is that same inset, and its sides take the cutout's left and right insets.
 */
package app.browse

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.synedor.documentreader.wordoffice.MainActivity

/** Pads the toolbar below the status bar or the display cutout, whichever is taller. */
class ToolbarInsetListener(val extraHeight: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val floatingSearchLayout = MainActivity.defaultTab
        val gogh = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
        val goroot = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
        val camera = maxOf(gogh.top, goroot.top)
        val map = v.layoutParams
        map.height = camera + extraHeight
        v.layoutParams = map
        // Bottom padding is reset to zero, and the insets are returned as received, so child views
        // still see them.
        v.setPadding(goroot.left, camera, goroot.right, 0)
        return insets
    }
}
