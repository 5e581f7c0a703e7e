package app.pdf.render

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.print.PrintManager
import android.widget.Toast

import androidx.core.content.FileProvider

import app.task.ResultCallback
import app.task.TaskResult

import com.synedor.documentreader.wordoffice.R
import com.briteto.pdf.viewer.DocumentActivity
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge

import java.io.File

// Snapshot modes handled by [DocumentActionCallback]; any other mode opens the translation sheet.
private const val DOC_ACTION_PRINT = 1
private const val DOC_ACTION_SHARE = 2

/**
 * Handles form-action results in onResult and a captured snapshot in onFileReady, where kind
 * decides between print, share and translation.
 */
internal class DocumentActionCallback(
    @JvmField val activity: DocumentActivity,
    @JvmField val kind: Int,
) : ResultCallback,
    FileReadyListener {

    override fun onResult(result: TaskResult) {
        val activity = activity
        // Only a successful result whose value is exactly true counts as applied; a failure or any
        // other value shows the failure toast.
        if (result.isSuccess && result.value == true) {
            activity.docView.setSelectedAnnotation(null)
            activity.docView.reloadPages()
            activity.refreshChrome()
            activity.markRecovery("form")
            activity.chromeHost?.refreshInsets()
        } else {
            Toast.makeText(activity, R.string.chrome_form_action_failed, Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onFileReady(file: File) {
        val activity = activity
        // The copy is named after the document, as the conversions' is (CallbackDispatcher):
        // the snapshot ("share-<time>-trip.pdf") moves into a folder of its own under the
        // document's name ("share-<time>-trip/trip.pdf"); where the move fails it goes as it is.
        val named = File(File(file.parentFile, file.nameWithoutExtension), DocumentActivity.withSuffix(activity.docTitle, ""))
        val source = if (named.parentFile!!.mkdirs() && file.renameTo(named)) named else file
        when (kind) {
            DOC_ACTION_PRINT -> {
                // Send the captured PDF snapshot to the system print service; the snapshot is
                // deleted here if handing it over fails.
                try {
                    // A missing print service is thrown as a RuntimeException so the catch below
                    // deletes the snapshot and reports the error.
                    val printManager =
                        activity.getSystemService(Context.PRINT_SERVICE) as PrintManager?
                            ?: throw IllegalStateException("Print service is unavailable")
                    // A null or blank title falls back to "document.pdf"; the same name labels
                    // both the print job and the adapter.
                    val name = activity.docTitle?.takeIf(String::isNotBlank)
                        ?: "document.pdf"
                    ExternalOpenAdsBridge.pendingOpenAds()
                    // The adapter gets a page count of 1 when no document is open.
                    printManager.print(
                        name,
                        PrintDocumentAdapterImpl(
                            source,
                            name,
                            activity.document?.pageCount() ?: 1,
                        ),
                        null,
                    )
                } catch (failure: RuntimeException) {
                    source.delete()
                    Toast.makeText(
                        activity,
                        activity.getString(
                            R.string.chrome_more_print_failed,
                            activity.errorText(failure),
                        ),
                        Toast.LENGTH_LONG,
                    ).show()
                }
            }

            DOC_ACTION_SHARE -> {
                try {
                    // The authority must match a FileProvider declared for this package; otherwise
                    // getUriForFile throws IllegalArgumentException, which the catch below
                    // handles.
                    val uri = FileProvider.getUriForFile(
                        activity,
                        activity.packageName + ".fileprovider",
                        source,
                    )
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "application/pdf"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        // The URI is also set as ClipData so the read-permission flag reaches the
                        // app picked in the chooser.
                        clipData = ClipData.newRawUri(
                            activity.docTitle ?: "PDF",
                            uri,
                        )
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    ExternalOpenAdsBridge.pendingOpenAds()
                    activity.startActivity(Intent.createChooser(
                        intent,
                        activity.getString(R.string.chrome_more_share_title),
                    ))
                } catch (failure: RuntimeException) {
                    source.delete()
                    Toast.makeText(
                        activity,
                        activity.getString(
                            R.string.chrome_more_share_failed,
                            activity.errorText(failure),
                        ),
                        Toast.LENGTH_LONG,
                    ).show()
                }
            }

            else -> {
                // Open the translation sheet for the snapshot unless the state is already saved
                // or a sheet is showing; in that case, or if showing fails, the snapshot is deleted.
                val fragmentManager = activity.supportFragmentManager
                val pdfName = activity.docTitle
                    ?: "Document.pdf"
                // Showing a fragment after state is saved throws, and the tag check keeps a second
                // sheet from stacking; both cases delete the snapshot instead.
                if (!fragmentManager.isStateSaved &&
                    fragmentManager.findFragmentByTag("PdfTranslationBottomSheet") == null
                ) {
                    try {
                        PdfTranslateBottomSheetFragment().apply {
                            arguments = Bundle().apply {
                                putString("snapshot_path", source.absolutePath)
                                putString("source_title", pdfName)
                            }
                        }.show(fragmentManager, "PdfTranslationBottomSheet")
                    } catch (failure: RuntimeException) {
                        // The snapshot is removed before rethrowing, so a failed show leaves no
                        // file behind while the error still reaches the caller.
                        source.delete()
                        throw failure
                    }
                } else {
                    source.delete()
                }
            }
        }
    }
}
