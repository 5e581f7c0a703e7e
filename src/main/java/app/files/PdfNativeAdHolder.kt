package app.files

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ConfirmDialogBinding

/**
 * The native ad row of [PdfListAdapter], made from the item_native binding (variant 6: the ad
 * frame and its loading spinner).
 */
class PdfNativeAdHolder(row: ConfirmDialogBinding) : RecyclerView.ViewHolder(row.root) {

    /** The row's views under the names the adapter uses: [Views.fr] takes the ad view. */
    class Views(val root: View, val fr: FrameLayout, val progressBar: ProgressBar)

    val binding = Views(row.root, row.btnCancel as FrameLayout, row.btnDelete as ProgressBar)

    /** The ad slot this row shows (row 2 is slot 0, row 11 slot 1 ...), or -1 while unbound. */
    @JvmField
    var adIndex: Int = -1
}
