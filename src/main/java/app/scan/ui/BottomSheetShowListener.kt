/*
 * Runs when a dialog appears. For a bottom-sheet fragment, it looks up the sheet view and makes
 * its background transparent. For any other type, the progress dialog posts itself as a Runnable
 * onto its content view.
 */
package app.scan.ui

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import com.synedor.documentreader.wordoffice.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.dialog.BaseBottomSheetFragment
import docs.scan.ScanProgressDialog

/**
 * Type 0 requires a BaseBottomSheetFragment and any other type a ScanProgressDialog; a mismatched
 * pair throws ClassCastException.
 */
class BottomSheetShowListener(val owner: View.OnCreateContextMenuListener, val type: Int) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        when (type) {
            0 -> {
                (owner as BaseBottomSheetFragment).bottomSheet = owner.mDialog.findViewById(R.id.design_bottom_sheet)
                // BottomSheetBehavior.from throws IllegalArgumentException if the sheet has no
                // such behavior. Its return value is not kept.
                BottomSheetBehavior.from(owner.bottomSheet)
                owner.bottomSheet.setBackgroundColor(Color.TRANSPARENT)
            }
            else -> {
                (owner as ScanProgressDialog).apply { contentView.post(this) }
            }
        }
    }
}
