package docs.scan

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.synedor.documentreader.wordoffice.R

/**
 * The scanner's modal "working" dialog: the app's progressdialog layout (a circular bar and a
 * percentage) on a transparent, untitled window that the user cannot cancel, as
 * CollagePDFActivity builds its own. The activity dismisses it when the job ends.
 */
class ScanProgressDialog(activity: Activity) : Dialog(activity), Runnable {

    /** The inflated progress layout; the show listener posts [run] on it once it is laid out. */
    val contentView: View = LayoutInflater.from(activity).inflate(R.layout.progressdialog, null)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(contentView)
        setCancelable(false)
        // Only the progress layout itself is visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Shrinks the window to its content once the layout has been measured, so the dialog is no
     * wider than the progress card.
     */
    override fun run() {
        val window = window ?: return
        window.attributes = window.attributes.also {
            it.width = ViewGroup.LayoutParams.WRAP_CONTENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }
}
