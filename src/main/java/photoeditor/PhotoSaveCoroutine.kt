package photoeditor

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Parcelable
import android.widget.Toast
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.scan.PhotoEditorWBActivity
import editor.PageExporter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import viewbinding.DialogPeSavingBinding

/**
 * Exports the edited pages on the IO dispatcher, then hands them back to the caller as the
 * activity result: the save step of the page editor's submit button (PhotoEditorClickListener
 * action 12). [isMultiple] says the save has several pages, so [progressBinding], the saving
 * dialog's binding, counts them as "done/[total]" while [PageExporter] writes them.
 */
class PhotoSaveCoroutine(
    private val activity: PhotoEditorWBActivity,
    private val progressDialog: Dialog,
    private val isMultiple: Boolean,
    private val progressBinding: DialogPeSavingBinding,
    private val total: Int
) {
    suspend fun run() {
        val viewModel = activity.viewModel.value
        // Export runs on the IO dispatcher; the code after withContext resumes on the caller's
        // dispatcher.
        val result = try {
            withContext(Dispatchers.IO) {
                PageExporter(viewModel, ExportProgressListener { done, _ ->
                    if (isMultiple) progressBinding.tvProgress.text = "$done/$total"
                }).export()
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // A page that can't be written (e.g. a rotated page, whose processor PageExporter
            // can't load) closes the progress and says so; the editor stays open, no result set.
            progressDialog.dismiss()
            Toast.makeText(activity, R.string.pe_save_failed, Toast.LENGTH_LONG).show()
            return
        }
        @Suppress("UNCHECKED_CAST")
        val list = result as List<Parcelable>

        progressDialog.dismiss()
        val intent = Intent().apply {
            // Copied into an ArrayList because this extra accepts only an ArrayList of
            // Parcelables.
            putParcelableArrayListExtra("result_pages", java.util.ArrayList(list))
        }
        // The result must be set before finish so the caller receives RESULT_OK together with the
        // pages.
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
