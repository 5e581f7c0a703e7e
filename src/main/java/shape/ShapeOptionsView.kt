package shape

import android.content.Context
import android.widget.LinearLayout
import drawing.ShapeItem

/**
 * The options row of the selected shape (its proportion slider reports through
 * app.ads3.SeekBarListener mode 1) and what it reports to.
 */
class ShapeOptionsView(context: Context) : LinearLayout(context) {
    /** True while the view sets its own controls from the shape, so those changes aren't sent back. */
    var isUpdating: Boolean = false

    /** The shape editor the options go to (a [ShapeEditController]); null drops them. */
    var listener: Any? = null

    /** The shape the options show; null when none is selected. */
    var selectedShape: ShapeItem? = null
}
