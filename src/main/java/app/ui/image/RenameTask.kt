package app.ui.image

import android.app.Activity
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.AsyncTask
import android.os.Environment
import android.widget.Toast
import app.browse.PdfOpenAfterScanListener
import com.synedor.documentreader.wordoffice.CollagePDFActivity
import com.synedor.documentreader.wordoffice.R
import java.io.File

/**
 * Saves the collage of [saver] as "<name>.pdf" in Downloads/All Document Reader, showing the
 * host's progress dialog meanwhile; on success the host closes with RESULT_OK and, once the file
 * is indexed, [PdfOpenAfterScanListener] opens it.
 * [kind] 0 is the collage save of CollagePDFActivity, the only caller.
 *
 * Example: `RenameTask(0, activity.collageController, "Trip").execute("Trip")` writes
 * Download/All Document Reader/Trip.pdf.
 */
@Suppress("DEPRECATION")
class RenameTask(
    @JvmField val kind: Int,
    @JvmField val saver: DocumentSaver,
    @JvmField val name: String,
) : AsyncTask<String, Int, File?>() {
    private val host: CollagePDFActivity = saver.host!!

    /** Page bitmaps, drawn on the main thread before the background write starts. */
    private var pages: List<Bitmap> = emptyList()

    override fun onPreExecute() {
        host.progressBar.progressMax = 100f
        host.progressBar.progress = 0f
        host.progressPercentage.text = "0%"
        host.progressDialog.show()
        pages = saver.renderPages()
    }

    /** Writes the PDF; the first argument, if given, is the file name. Null when writing failed. */
    override fun doInBackground(vararg params: String?): File? {
        val fileName = params.firstOrNull() ?: name
        val dir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "All Document Reader"
        )
        dir.mkdirs()
        val file = File(dir, "$fileName.pdf")
        return try {
            saver.writePdf(pages, file) { done -> publishProgress(done * 100 / maxOf(1, pages.size)) }
            file
        } catch (e: Exception) {
            e.printStackTrace()
            file.delete()
            null
        }
    }

    /** Shows the percentage of pages written, e.g. "50%" after 1 of 2. */
    override fun onProgressUpdate(vararg values: Int?) {
        val percent = values.firstOrNull() ?: return
        host.progressBar.progress = percent.toFloat()
        host.progressPercentage.text = "$percent%"
    }

    override fun onPostExecute(result: File?) {
        host.progressDialog.dismiss()
        if (result == null) {
            Toast.makeText(host, R.string.collage_save_failed, Toast.LENGTH_SHORT).show()
            return
        }
        // The workspace that opened the collage (request 265) closes on RESULT_OK.
        host.setResult(Activity.RESULT_OK)
        MediaScannerConnection.scanFile(
            host,
            arrayOf(result.absolutePath),
            arrayOf("application/pdf"),
            PdfOpenAfterScanListener(host, result)
        )
        host.finish()
    }
}
