package browse

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Keeps the home search bar below the status bar: the bar gets the status bar's height as top
 * padding and grows by it, so its own content keeps [contentHeight] pixels.
 */
class SearchInsetListener(private val contentHeight: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
        val params = view.layoutParams
        if (params != null && params.height != contentHeight + top) {
            params.height = contentHeight + top
            view.layoutParams = params
        }
        return insets
    }
}
