/*
 * Opens a list item in a viewer once the AdLoadedCallback's onComplete runs. The item's extension
 * picks the PDF editor, the ebook reader or the office viewer, in that order, and an extension
 * that matches none of them does nothing. ItemClickListener builds this with the row position,
 * item and adapter. The adapter's context must be an Activity, because the code casts it to
 * Activity to build the provider authority and to start the viewers for a result.
 */
package app.files

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import ads2.AdLoadedCallback
import app.model.PdfList
import com.synedor.documentreader.wordoffice.AppActivity
import com.synedor.documentreader.wordoffice.common.App
import com.briteto.EbookViewActivity
import com.briteto.PDFViewEditorActivity
import com.pelnobex.Ebook
import docs.scan.DocumentFileTypes
import java.io.File
import java.text.SimpleDateFormat

class FileOpenCallback(val position: Int, val item: PdfList, val host: PdfListAdapter) : AdLoadedCallback {
    override fun onComplete() {
        val act = host.context
        val extension = item.pdfExt
        val document = DocumentFileTypes.getCategory(extension)
        if (document == "PDF") {
            val file = File(item.absPath)
            // A FileProvider content URI is tried first, under the authority of the package name
            // plus ".provider". If that throws, the code falls back to a plain file URI for the
            // same path.
            val fileUri: Uri = try {
                FileProvider.getUriForFile(act, (act as Activity).getPackageName() + ".provider", file)
            } catch (e: Exception) {
                e.printStackTrace()
                Uri.fromFile(file)
            }
            App.logEvent("open_pdf_home")
            try {
                val intent = Intent(act, PDFViewEditorActivity::class.java)
                // setFlags replaces the whole flag set, so it must run before the two addFlags
                // calls; in the other order the read and write grants would be wiped.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setData(fileUri)
                intent.putExtra("filePath", item.absPath)
                (act as Activity).startActivityForResult(intent, 147)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(act, "Unable to open this file", Toast.LENGTH_SHORT).show()
            }
        } else if (DocumentFileTypes.ebookExtensions.contains(DocumentFileTypes.getExtension(extension))) {
            // The !! throws if absPath is null, so an ebook item must carry a path.
            Ebook.openFile(act, item.absPath!!, Ebook.Mode.SCROLL, EbookViewActivity::class.java)
        } else if (DocumentFileTypes.isSupportedDocument(extension)) {
            App.logEvent("open_office_home")
            val intent = Intent(act, AppActivity::class.java)
            intent.putExtra("fileType", 2)
            intent.putExtra("fileName", item.pdfName)
            // A null date gives a null extra; otherwise the date is formatted as day-month-year
            // joined by dashes.
            intent.putExtra("fileDate", item.pdfDate?.let { SimpleDateFormat("dd-MM-yyyy").format(it) })
            intent.putExtra("fileExt", extension)
            intent.putExtra("fileSize", item.pdfSize)
            intent.putExtra("fileFav", item.isFav)
            intent.putExtra("itemPosition", position)
            intent.putExtra("filePath", item.absPath)
            (act as Activity).startActivityForResult(intent, 147)
        }
    }
}
