package b9

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Lets the user drag a collage tile (app.ui.image.TouchImageView) within its page: the touched
 * tile comes to the front and follows the finger, keeping the offset at which it was grabbed.
 * Example: a tile at x = 100 grabbed at raw x = 130 and moved to raw x = 180 ends at x = 150.
 */
class ImageTouchListener : View.OnTouchListener {
    /** Tile position minus finger position at ACTION_DOWN. */
    private var offsetX = 0f
    private var offsetY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                offsetX = view.x - event.rawX
                offsetY = view.y - event.rawY
                view.bringToFront()
            }
            MotionEvent.ACTION_MOVE -> {
                view.x = event.rawX + offsetX
                view.y = event.rawY + offsetY
            }
            else -> return false
        }
        return true
    }
}
