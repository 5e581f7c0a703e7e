/*
 * Saves a rename from the rename dialog. It checks the typed name, renames the file on disk while
 * keeping the item's extension, updates the owning fragment's list entry, refreshes that row,
 * closes the dialog, and then posts a RENAME Intent on EventBus. Mode 0 works on
 * FavoriteFragment.files and any other mode on RecentFilesFragment.recentFiles, so fragment must
 * be of the matching type or the cast throws. FavoriteFragment's subscriber turns the posted
 * Intent into a renameItem call.
 */
package app.recent.ui

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.databinding.RenameDialogBinding
import app.files2.AppUtils
import app.model.PdfList
import com.synedor.documentreader.wordoffice.R
import org.greenrobot.eventbus.EventBus
import java.io.File

class RenameClickListener(
    private val dialogBinding: RenameDialogBinding,
    private val item: PdfList,
    private val fragment: Fragment,
    private val position: Int,
    private val dialog: Dialog,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> { // FavoriteFragment version
                val f = fragment as FavoriteFragment
                // Blank input only shows a toast; the dialog stays open for another try.
                if (!AppUtils.isBlank(dialogBinding.etName.text.toString())) {
                    val newPdfName = dialogBinding.etName.text.toString()
                    // The extension always comes from the item, not the typed text: typing "a.pdf"
                    // for a pdf item gives "a.pdf.pdf".
                    val extension = item.pdfExt

                    val file = File(item.absPath.toString())
                    val parentDirectory = file.parentFile
                    val parentPath = parentDirectory?.absolutePath

                    val oldFile = File(item.absPath.toString().trim())
                    // With absPath "/docs/old.pdf", typed text " new " and pdfExt "pdf", this
                    // gives "/docs/new.pdf".
                    val newFile = File("$parentPath/${newPdfName.trim()}.$extension")

                    // Saving the same name skips the disk rename and still updates the entry. If
                    // another file already has the name, or renameTo fails, the method returns
                    // quietly, leaving the dialog open and the list unchanged.
                    if (newFile != oldFile && (newFile.exists() || !oldFile.renameTo(newFile))) return

                    // Writes through the fragment's list at position, so that entry must be the
                    // item this dialog was opened for.
                    f.files!![position].pdfName = "${newPdfName.trim()}.$extension"
                    f.files!![position].absPath = "$newFile"

                    // The extra names must match the keys read by FavoriteFragment's RENAME
                    // handler; changeRenamePos is not read there.
                    val renameIntent = Intent("RENAME").apply {
                        putExtra("changeRenameName", f.files!![position].pdfName)
                        putExtra("changeRenamePath", f.files!![position].absPath)
                        putExtra("changeRenamePos", position)
                    }

                    f.showPdfAdapter.refreshAdItem(position)
                    dialog.dismiss()
                    // Posted last, so subscribers see the entry already updated and the dialog
                    // already gone.
                    EventBus.getDefault().post(renameIntent)
                } else {
                    Toast.makeText(f.context, f.getString(R.string.enter_file_name), Toast.LENGTH_SHORT).show()
                }
            }
            else -> { // RecentFilesFragment version
                // Same steps as mode 0, but on recentFiles and that fragment's adapter.
                val f = fragment as RecentFilesFragment
                if (!AppUtils.isBlank(dialogBinding.etName.text.toString())) {
                    val newPdfName = dialogBinding.etName.text.toString()
                    val extension = item.pdfExt

                    val file = File(item.absPath.toString())
                    val parentDirectory = file.parentFile
                    val parentPath = parentDirectory?.absolutePath

                    val oldFile = File(item.absPath.toString().trim())
                    val newFile = File("$parentPath/${newPdfName.trim()}.$extension")

                    // Uses the same rule as mode 0: on a name clash or a failed renameTo, nothing
                    // changes and the dialog stays open.
                    if (newFile != oldFile && (newFile.exists() || !oldFile.renameTo(newFile))) return

                    f.recentFiles!![position].pdfName = "${newPdfName.trim()}.$extension"
                    f.recentFiles!![position].absPath = "$newFile"

                    val renameIntent = Intent("RENAME").apply {
                        putExtra("changeRenameName", f.recentFiles!![position].pdfName)
                        putExtra("changeRenamePath", f.recentFiles!![position].absPath)
                        putExtra("changeRenamePos", position)
                    }

                    f.showPdfAdapter.refreshAdItem(position)
                    dialog.dismiss()
                    EventBus.getDefault().post(renameIntent)
                } else {
                    Toast.makeText(f.context, f.getString(R.string.enter_file_name), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
