/*
 * Carries out the action picked from a recent file's options bottom sheet, where mode chooses
 * rename, share, remove or details for the item at position in items. Rename and remove show a
 * plain, centred Dialog whose buttons go to further listeners, details opens a second bottom sheet
 * filled from the item, and share passes the item's path to AppUtils.shareFile. The rename
 * listener also receives the position, and every branch closes the options sheet it was given.
 * Each branch calls requireActivity on the host fragment, so it must be attached when the tap
 * arrives.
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

import java.util.ArrayList


/**
 * Mode 0 renames, 1 shares, 2 removes and any other value shows details; RecentFilesFragment
 * passes 3 for details. Position must still index items when tapped, or items[position] throws.
 */
class FileOptionsDialogClickListener(
    private val host: RecentFilesFragment,
    private val items: ArrayList<PdfList>,
    private val position: Int,
    private val dialog: com.google.android.material.bottomsheet.BottomSheetDialog,
    private val mode: Int
) : View.OnClickListener {

    /**
     * Argument order differs from the primary constructor and the mode is always 1, the share
     * action.
     */
    constructor(
        items: ArrayList<PdfList>,
        position: Int,
        host: RecentFilesFragment,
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
                    // Cuts off only the last extension, so "scan.2.pdf" shows as "scan.2"; a name
                    // without a dot is kept whole.
                    Editable.Factory.getInstance().newEditable(it.substringBeforeLast("."))
                }
                // A null pdfName gives a null Editable and an empty field.
                binding.etName.setText(editable)

                // Cancel
                binding.btnCancel.setOnClickListener(
                    app.browse.DialogDismissListener(renameDialog, 7)
                )

                // Save / Rename
                binding.btnSave.setOnClickListener(
                    RenameClickListener(
                        binding,
                        item,
                        fragment,
                        position,
                        renameDialog,
                        1
                    )
                )

                // Window settings are applied before show() so the dialog opens full width, as
                // tall as its content and centred.
                renameDialog.window?.let { window ->
                    window.setBackgroundDrawableResource(android.R.color.transparent)
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    window.setGravity(Gravity.CENTER)
                }

                renameDialog.show()
                // The options sheet closes only after the rename dialog is already shown.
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

                val confirmationDialog = Dialog(fragment.requireActivity())
                confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                confirmationDialog.setCancelable(true)
                val binding = ConfirmDialogBinding.inflate(fragment.layoutInflater)
                confirmationDialog.setContentView(binding.root)

                // Delete
                binding.btnDelete.setOnClickListener(
                    com.sysafen.ezteditor.feature.editor.EditorActionClickListener(
                        items,
                        position,
                        fragment,
                        confirmationDialog,
                        6
                    )
                )

                // Cancel
                binding.btnCancel.setOnClickListener(
                    app.browse.DialogDismissListener(
                        confirmationDialog,
                        6
                    )
                )

                confirmationDialog.window?.let { window ->
                    window.setBackgroundDrawableResource(android.R.color.transparent)
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    window.setGravity(Gravity.CENTER)
                }

                confirmationDialog.show()
                // The options sheet closes now while the confirmation dialog stays on screen.
                dialog.dismiss()
            }

            else -> { // details
                val pdf = items[position]
                val detailsDialog = com.google.android.material.bottomsheet.BottomSheetDialog(host.requireActivity())
                detailsDialog.setCancelable(true)

                val binding = DetailsDialogBinding.inflate(host.layoutInflater)
                detailsDialog.setContentView(binding.root)

                binding.tvName.text = pdf.pdfName
                binding.tvFilePath.text = pdf.absPath
                // Formatted with the host's display pattern; a null pdfDate leaves the field
                // empty.
                binding.tvDate.text = pdf.pdfDate?.let { host.displayDateFormat.format(it) }
                binding.tvSize.text = pdf.pdfSize

                binding.btnOk.setOnClickListener(
                    DetailsButtonListener(detailsDialog, 6)
                )

                binding.ivDetailsClose.setOnClickListener(
                    DetailsButtonListener(detailsDialog, 7)
                )

                // Set before show() so the listener is in place when the sheet first appears.
                detailsDialog.setOnShowListener(
                    RecentDetailsShowListener(detailsDialog, host, 0)
                )

                detailsDialog.show()
                dialog.dismiss()
            }
        }
    }
}
