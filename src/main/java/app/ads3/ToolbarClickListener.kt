/*
 * Handles toolbar clicks on the signature screen, chosen by action. Action 0 saves on an IO
 * coroutine, 1 cancels and closes, 2 undoes and any other value redoes. Undo and redo move the
 * last entry between two pairs of parallel lists, paths and paints, and a stroke stays paired with
 * its paint only while those lists stay the same length.
 */
package app.ads3

import android.app.Activity
import android.view.View
import com.briteto.PDFSignatureActivity
import com.welvelin.draw.DrawView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import signature.SignatureSaveTask

class ToolbarClickListener(private val activity: PDFSignatureActivity,private val action:Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when(action){
            0 -> {
                // The save runs in a new scope on Dispatchers.IO that is not tied to the
                // activity's lifecycle.
                CoroutineScope(Dispatchers.IO).launch(block = SignatureSaveTask(activity, null, 1))
            }
            1 -> {
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }
            2 -> {
                // undo: move the last stroke onto the redo stacks
                val drawView = activity.binding.drawView as DrawView
                val drawStateRef = drawView.drawStateRef
                // The path and the paint are popped separately, so an empty list on either side
                // moves nothing for that side.
                val path = drawStateRef.pathList.removeLastOrNull()
                if (path != null) {
                    drawStateRef.undonePathList.add(path)
                }
                val paint = drawStateRef.paintList.removeLastOrNull()
                if (paint != null) {
                    drawStateRef.undonePaintList.add(paint)
                }
                // Listeners are notified and the view is redrawn even when both lists were empty.
                drawStateRef.onChange?.invoke()
                drawView.invalidate()
            }
            else-> {
                // redo: move the last undone stroke back onto the drawing
                val drawView = activity.binding.drawView as DrawView
                val drawStateRef = drawView.drawStateRef
                // Redo takes from the undone lists, so it can restore only strokes that undo has
                // moved there.
                val path = drawStateRef.undonePathList.removeLastOrNull()
                if (path != null) {
                    drawStateRef.pathList.add(path)
                }
                val paint = drawStateRef.undonePaintList.removeLastOrNull()
                if (paint != null) {
                    drawStateRef.paintList.add(paint)
                }
                drawStateRef.onChange?.invoke()
                drawView.invalidate()
            }
        }
    }

}
