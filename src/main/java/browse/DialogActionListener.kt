package browse

import android.app.Activity
import android.app.Dialog
import android.view.View

/**
 * A button of a home-screen dialog that closes it; [kind] names the button (1: the rating
 * dialog's cancel icon). The activity is kept for the dialog's owner, the dialog is dismissed.
 */
class DialogActionListener(
    private val dialog: Dialog,
    private val activity: Activity,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (!activity.isFinishing) dialog.dismiss()
    }
}
