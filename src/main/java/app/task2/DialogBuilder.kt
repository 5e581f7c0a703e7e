package app.task2

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A small fluent builder for the reader's message dialogs:
 * DialogBuilder(context).setTitle("Not supported").withDefaults().setPositiveText("OK").show().
 * The positive button only closes the dialog.
 */
class DialogBuilder(private val context: Context) {
    private var title: CharSequence? = null
    private var positiveText: CharSequence? = null
    private var cancelable = false

    fun setTitle(title: CharSequence): DialogBuilder = apply { this.title = title }

    fun setPositiveText(text: CharSequence): DialogBuilder = apply { positiveText = text }

    /** The usual behaviour: the dialog also closes on back and on a touch outside it. */
    fun withDefaults(): DialogBuilder = apply { cancelable = true }

    fun show(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setCancelable(cancelable)
        .apply { positiveText?.let { setPositiveButton(it) { dialog, _ -> dialog.dismiss() } } }
        .show()
}
