package layouts

import android.content.Context
import android.widget.LinearLayout

/**
 * A [LinearLayout] laid out along [orientation] ([LinearLayout.VERTICAL] or
 * [LinearLayout.HORIZONTAL]), for sheets built in code without an XML layout.
 */
fun Context.linearLayout(orientation: Int): LinearLayout =
    LinearLayout(this).also { it.orientation = orientation }
