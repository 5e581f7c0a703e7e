package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import app.scan.ui.BottomSheetShowListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The base of the app's bottom sheets. It keeps the dialog it created ([mDialog]) and, once the
 * sheet shows, the sheet's container view ([bottomSheet]), made transparent so each sheet's own
 * rounded layout shows. A subclass that sets its own show listener takes that over.
 */
abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {

    lateinit var mDialog: Dialog

    /** The design_bottom_sheet container, set when the sheet is first shown. */
    lateinit var bottomSheet: View

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        mDialog = dialog
        dialog.setOnShowListener(BottomSheetShowListener(this, 0))
        return dialog
    }
}
