/*
 * Adjusts a bottom sheet dialog when it is shown. Type 0 makes the design_bottom_sheet container
 * transparent, and any other type forces the sheet fully expanded.
 */
package app.pdfdialog

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import com.synedor.documentreader.wordoffice.R
import com.google.android.material.bottomsheet.BottomSheetBehavior

class DialogShowListener(val dialog: Dialog, val whichType: Int) :
    DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface) {


        if (whichType == 0) {
            val bottomSheet = this.dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            bottomSheet?.setBackgroundResource(android.R.color.transparent)
        } else {
            val bottomSheet =
                this.dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)

            // BottomSheetBehavior.from throws if the view carries no BottomSheetBehavior.
            val sheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

}
