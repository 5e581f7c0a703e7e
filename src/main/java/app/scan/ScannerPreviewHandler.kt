/*
 * Receives the result of a camera capture requested from the scanner screen. Both this callback
 * and hideProcessing swap the processing indicator for the ready icon. A bitmap goes to
 * ScanPageSaver on an IO coroutine together with the capture location. A null bitmap calls
 * setControlsEnabled(false) and shows a conversion error toast, and hideProcessing makes the same
 * setControlsEnabled(false) call without a toast.
 */
package app.scan

import android.graphics.Bitmap
import android.view.View
import app.common.ScanPageSaver
import app.databinding.CameraBaseBinding
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.scan.ScannerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScannerPreviewHandler(private val activity: ScannerActivity) {
    fun onBitmapReady(bitmap: Bitmap?, loc: IntArray?) {
        (activity.binding as CameraBaseBinding).cameraStateProcessing.visibility = View.GONE
        (activity.binding as CameraBaseBinding).ivCameraStateReady.visibility = View.VISIBLE
        if (bitmap != null) {
            // Each capture gets a new coroutine scope that is not tied to the activity's
            // lifecycle.
            CoroutineScope(Dispatchers.IO).launch(block = ScanPageSaver(activity, bitmap, loc, null, 8))
        } else {
            activity.setControlsEnabled(false)
            android.widget.Toast.makeText(
                activity,
                R.string.failed_to_convert_bitmap,
                android.widget.Toast.LENGTH_SHORT,
            ).show()
        }
    }

    fun hideProcessing() {
        (activity.binding as CameraBaseBinding).cameraStateProcessing.visibility = View.GONE
        (activity.binding as CameraBaseBinding).ivCameraStateReady.visibility = View.VISIBLE
        activity.setControlsEnabled(false)
    }
}
