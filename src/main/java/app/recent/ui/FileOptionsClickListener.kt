/*
 * Handles a tap on one entry of a file's options bottom sheet, where mode picks rename, share,
 * remove or details for the item at position in items. Rename and remove build a plain Dialog from
 * a view binding and hand its buttons to other listeners, details opens a second bottom sheet
 * filled from the item, and share passes the item's path to AppUtils.shareFile. Every branch ends
 * by dismissing the options sheet it was given. The rename, share and details branches call
 * requireActivity on the host, which throws if the fragment is detached.
 */
package app.recent.ui

import android.app.Dialog
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window

import app.databinding.ConfirmDialogBinding
import app.databinding.DetailsDialogBinding
import app.databinding.RenameDialogBinding
import app.model.PdfList
import com.applovin.impl.RenameSaveClickListener
import java.util.ArrayList

/**
 * The mode picks the action: 0 rename, 1 share, 2 remove, and any other value details. Position
 * must still index items when the tap arrives, or items[position] throws.
 */
class FileOptionsClickListener(
    private val host: FileListFragment,
    private val items: ArrayList<PdfList>,
    private val position: Int,
    private val dialog: com.google.android.material.bottomsheet.BottomSheetDialog,
    private val mode: Int
) : View.OnClickListener {

    /**
     * Takes its arguments in a different order and always builds the share action, mode 1.
     */
    constructor(
        items: ArrayList<PdfList>,
        position: Int,
        host: FileListFragment,
        dialog: com.google.android.material.bottomsheet.BottomSheetDialog
    ) : this(host, items, position, dialog, 1)

    override fun onClick(v: View?) {
        when (mode) {
            0 -> { // rename
                val item = items[position]
                val fragment = host

                val renameDialog = Dialog(fragment.requireActivity())
                renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                renameDialog.setCancelable(true)

                val binding = RenameDialogBinding.inflate(fragment.layoutInflater)
                renameDialog.setContentView(binding.root)

                // Prepare EditText
                val editable: Editable? = item.pdfName?.let {
                    // Drops only the last extension so the base name is edited, e.g.
                    // "report.v2.pdf" becomes "report.v2"; a name with no dot stays whole.
                    Editable.Factory.getInstance().newEditable(it.substringBeforeLast("."))
                }
                // A null pdfName yields a null Editable, which leaves the field empty.
                binding.etName.setText(editable)

                // Cancel
                binding.btnCancel.setOnClickListener(
                    app.browse.DialogDismissListener(renameDialog, 4)
                )

                // Save / Rename
                binding.btnSave.setOnClickListener(
                    RenameSaveClickListener(
                        binding,
                        item,
                        fragment,
                        renameDialog,
                        1
                    )
                )

                renameDialog.window?.let { window ->
                    window.setBackgroundDrawableResource(android.R.color.transparent)
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Transparent window background, full width, wrap-content height and centring
                    // are set before show() so the dialog opens with that size and placement.
                    window.setGravity(Gravity.CENTER)
                }

                renameDialog.show()
                // The options sheet is closed only after the rename dialog is on screen.
                dialog.dismiss()
            }

            1 -> { // share
                val pdf = items[position]
                val filePath = pdf.absPath
                app.files2.AppUtils.shareFile(host.requireActivity(), filePath)
                dialog.dismiss()
            }

            2 -> { // remove
                val fragment = host
                // If the fragment is detached, no confirmation appears and only the options sheet
                // is closed below.
                if (fragment.isAdded && fragment.activity != null) {
                    val binding = ConfirmDialogBinding.inflate(fragment.layoutInflater)

                    val confirmationDialog = Dialog(fragment.requireActivity())
                    confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    confirmationDialog.setCancelable(true)
                    confirmationDialog.setContentView(binding.root)

                    // Delete
                    binding.btnDelete.setOnClickListener(
                        com.sysafen.ezteditor.feature.editor.EditorActionClickListener(
                            items,
                            position,
                            fragment,
                            confirmationDialog,
                            4
                        )
                    )

                    // Cancel
                    binding.btnCancel.setOnClickListener(
                        app.browse.DialogDismissListener(confirmationDialog, 5)
                    )

                    confirmationDialog.window?.let { window ->
                        window.setBackgroundDrawableResource(android.R.color.transparent)
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        window.setGravity(Gravity.CENTER)
                    }

                    confirmationDialog.show()
                }
                dialog.dismiss()
            }

            else -> { // details
                val fragment = host.requireActivity()

                val pdf = items[position]
                val detailsDialog = com.google.android.material.bottomsheet.BottomSheetDialog(fragment)
                detailsDialog.setCancelable(true)

                val binding = DetailsDialogBinding.inflate(host.layoutInflater)
                detailsDialog.setContentView(binding.root)

                binding.tvName.text = pdf.pdfName
                binding.tvFilePath.text = pdf.absPath
                // Uses the host's display pattern; a null pdfDate leaves the date field empty.
                binding.tvDate.text = pdf.pdfDate?.let { host.displayDateFormat.format(it) }
                binding.tvSize.text = pdf.pdfSize

                binding.btnOk.setOnClickListener(
                    DetailsButtonListener(detailsDialog, 2)
                )

                binding.ivDetailsClose.setOnClickListener(
                    DetailsButtonListener(detailsDialog, 3)
                )

                // Registered before show() so the listener is already in place when the sheet
                // appears.
                detailsDialog.setOnShowListener(
                    DetailsShowListener(detailsDialog, host, 1)
                )

                detailsDialog.show()
                dialog.dismiss()
            }
        }
    }
}
