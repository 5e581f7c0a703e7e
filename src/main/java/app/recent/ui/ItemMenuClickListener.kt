/*
 * Handles a tap on one entry of a favourite item's bottom-sheet menu, and mode picks the action: 0
 * opens a rename dialog, 1 shares the file, 2 asks to confirm deletion, and any other value shows
 * file details. Each branch shows its own dialog or share and then dismisses the menu sheet.
 * Saving a rename goes to RenameClickListener in mode 0, which writes into FavoriteFragment.files.
 * Confirming a delete goes to EditorActionClickListener.
 */
package app.recent.ui

import android.app.Dialog
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import app.browse.DialogDismissListener
import app.databinding.DetailsDialogBinding
import app.databinding.ListOrConfirmBinding
import app.databinding.RenameDialogBinding
import app.files2.AppUtils
import app.model.PdfList
import com.sysafen.ezteditor.feature.editor.EditorActionClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * position must be a valid index into items when the click happens; the rename, share and details
 * branches read items[position] and throw otherwise.
 */
class ItemMenuClickListener(
    private val fragment: FavoriteFragment,
    private val items: ArrayList<PdfList>,
    private val position: Int,
    private val bottomSheet: BottomSheetDialog,
    private val mode: Int
) : View.OnClickListener {

    /**
     * Reorders the arguments and fixes mode to 1, the share action.
     */
    constructor(
        items: ArrayList<PdfList>,
        position: Int,
        fragment: FavoriteFragment,
        bottomSheet: BottomSheetDialog
    ) : this(fragment, items, position, bottomSheet, 1)

    override fun onClick(v: View?) {
        when (mode) {
            0 -> { // rename
                val item = items[position]
                // requireActivity throws if the fragment is no longer attached when the menu entry
                // is tapped.
                val dialog = Dialog(fragment.requireActivity())
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(true)

                val binding = RenameDialogBinding.inflate(fragment.layoutInflater)
                dialog.setContentView(binding.root)

                val docName = item.pdfName
                var editableFileName: Editable? = null
                // A null pdfName leaves the field empty. Otherwise the field is prefilled with
                // docName without its extension.
                if (docName != null) {
                    // Removes only the last extension: "report.final.pdf" becomes "report.final".
                    // A name without a dot stays whole, because substringBeforeLast returns the
                    // full string when the dot is missing.
                    val nameWithoutExtension = docName.substringBeforeLast(".")
                    val editableFactory = Editable.Factory.getInstance()
                    editableFileName = editableFactory.newEditable(nameWithoutExtension)
                }
                binding.etName.setText(editableFileName)

                // Cancel closes the dialog and changes nothing.
                binding.btnCancel.setOnClickListener(DialogDismissListener(dialog, 3))
                // Mode 0 makes the listener cast fragment to FavoriteFragment and write the new
                // name into files at this same position, so position must match that list too.
                binding.btnSave.setOnClickListener(
                    RenameClickListener(binding, item, fragment, position, dialog, 0)
                )

                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                dialog.window?.setGravity(Gravity.CENTER)
                dialog.show()
                // The menu sheet is dismissed only after the new dialog is shown; that dialog
                // stays open on its own.
                bottomSheet.dismiss()
            }

            1 -> { // share
                // Shares the stored absolute path as it is.
                AppUtils.shareFile(fragment.requireActivity(), items[position].absPath)
                bottomSheet.dismiss()
            }

            2 -> { // delete
                val dialog = Dialog(fragment.requireActivity())
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(true)

                // Reuses ListOrConfirmBinding. Here emptyOrRoot is the dialog's root, listOrDelete
                // is the confirm button and rootOrCancel is the cancel button, and the casts throw
                // if the layout's views differ.
                val binding = ListOrConfirmBinding.inflate(fragment.layoutInflater)
                dialog.setContentView(binding.emptyOrRoot as LinearLayout)

                (binding.listOrDelete as AppCompatButton).setOnClickListener(
                    EditorActionClickListener(items, position, fragment, dialog, 2)
                )
                (binding.rootOrCancel as AppCompatButton).setOnClickListener(DialogDismissListener(dialog, 2))

                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                dialog.window?.setGravity(Gravity.CENTER)
                dialog.show()
                bottomSheet.dismiss()
            }

            else -> { // file info
                val item = items[position]
                val dialog = BottomSheetDialog(fragment.requireActivity())
                dialog.setCancelable(true) // dismiss when touching outside Dialog

                // set the custom layout
                val binding = DetailsDialogBinding.inflate(fragment.layoutInflater)
                dialog.setContentView(binding.root)

                binding.tvName.text = item.pdfName
                binding.tvFilePath.text = item.absPath
                // A null pdfDate leaves the date text null, so the field shows nothing.
                val date = item.pdfDate?.let { fragment.displayDateFormat.format(it) }
                binding.tvDate.text = date
                binding.tvSize.text = item.pdfSize

                // The OK button and the close icon both dismiss the sheet.
                binding.btnOk.setOnClickListener(DismissClickListener(dialog, 0))
                binding.ivDetailsClose.setOnClickListener(DismissClickListener(dialog, 1))

                dialog.setOnShowListener(SheetShowListener(dialog, fragment, 0))
                dialog.show()

                bottomSheet.dismiss()
            }
        }
    }
}
