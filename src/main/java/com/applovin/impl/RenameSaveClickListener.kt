package com.applovin.impl

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Toast
import app.databinding.RenameDialogBinding
import app.files2.AppUtils
import app.model.PdfList
import app.recent.ui.FileListFragment
import com.synedor.documentreader.wordoffice.R
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Save button of the rename dialog that a home tab's options sheet opens ([kind] 1, the only one
 * its caller makes): renames [item]'s file in its folder to the typed name plus its old
 * extension, updates the row, and posts RENAME with the same extras the recent and favourite tabs
 * read ("changeRenameName", "changeRenamePath", "changeRenamePos"). A blank name only shows a
 * toast and leaves the dialog open.
 */
class RenameSaveClickListener(
    private val binding: RenameDialogBinding,
    private val item: PdfList,
    private val fragment: FileListFragment,
    private val dialog: Dialog,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val typed = binding.etName.text.toString()
        if (AppUtils.isBlank(typed)) {
            Toast.makeText(fragment.context, fragment.getString(R.string.enter_file_name), Toast.LENGTH_SHORT).show()
            return
        }
        // "/docs/a.pdf" renamed to " b " becomes "/docs/b.pdf".
        val oldFile = File(item.absPath.toString().trim())
        val newName = "${typed.trim()}.${item.pdfExt}"
        val newFile = File(oldFile.parentFile, newName)
        if (newFile != oldFile && (newFile.exists() || !oldFile.renameTo(newFile))) return
        item.pdfName = newName
        item.absPath = "$newFile"
        // The row is found by identity in the tab's list; -1 when the list was rebuilt meanwhile.
        val position = fragment.items?.indexOfFirst { it === item } ?: -1
        if (position >= 0) fragment.showPdfAdapter.refreshAdItem(position)
        dialog.dismiss()
        EventBus.getDefault().post(Intent("RENAME").apply {
            putExtra("changeRenameName", item.pdfName)
            putExtra("changeRenamePath", item.absPath)
            putExtra("changeRenamePos", position)
        })
    }
}
