/*
 * Handles taps for two unrelated screens, choosing the behaviour by mode. For a file row, it moves
 * the file to the head of the saved recent list and stamps it with the open time in DocumentIndex.
 * It then hands a FileOpenCallback to InterstitialAds, and that callback's onComplete does the
 * actual opening. For the photo screens, it removes one page from the fragment's state or view
 * model and then closes the dialog.
 */
package app.files

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import ads2.InterstitialAds
import app.model.PdfList
import app.photocrop.PhotoCropperFragment
import app.photocrop.PhotoFilterFragment
import docs.scan.DocumentIndex
import docs.scan.DocumentFileTypes
import json.GsonHolder

/**
 * Mode 0 opens a file from the PDF list. Mode 1 is the delete button of the cropper's confirm
 * dialog and any other mode the filter's: both remove page [position], then dismiss the dialog.
 * The types of target and dialog depend on mode.
 */
class ItemClickListener : View.OnClickListener {
    /**
     * In mode 0, target holds the PdfListAdapter and dialog holds the tapped PdfList, not a
     * Dialog.
     */
    val mode: Int; val target: Any; val dialog: Any; val position: Int

    constructor(position: Int, selectedItem: PdfList, adapter: PdfListAdapter) {
        mode = 0; this.position = position; target = adapter; dialog = selectedItem
    }

    constructor(host: Fragment, pos: Int, dialog: Dialog, mode: Int) {
        this.mode = mode; this.position = pos; target = host; this.dialog = dialog
    }

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val adapter = target as PdfListAdapter
                val pdfFile = dialog as PdfList
                val context = adapter.context
                // Locking DocumentIndex makes this read-modify-write of the saved recent list and
                // allFiles run one caller at a time, among code that locks the same object.
                synchronized(DocumentIndex) {
                    // A null or blank path skips the recent-list update, but the file is still
                    // opened below.
                    val path = pdfFile.absPath?.takeIf { !it.isBlank() }
                    if (path != null) {
                        val now = System.currentTimeMillis()
                        // keep entries opened since 2000-01-01, minus any older entry for the same file
                        val recent = DocumentIndex.getRecentFiles(context)
                            .filter { (it.pdfTime ?: 0L) >= 946684800000L }
                            .filter {
                                // Paths are compared after normalizePath, so an older entry for
                                // the same file is dropped even if its path is spelled
                                // differently, and the file is never listed twice.
                                DocumentIndex.normalizePath(it.absPath ?: "") != DocumentIndex.normalizePath(path)
                            }
                            .toMutableList()
                        // A copy stamped with now goes to the front. With 100 older entries kept,
                        // the list reaches 101, and take(100) drops the last one.
                        recent.add(0, pdfFile.copy(pdfTime = now))
                        val json = GsonHolder.instance().toJson(recent.take(100))
                        val editor = context.getSharedPreferences("pdf_reader", Context.MODE_PRIVATE).edit()
                        editor.putString("pref_recent", json)
                        // commit writes synchronously, so the list is stored before the ad and the
                        // viewer start.
                        editor.commit()
                        // The tapped item and the matching allFiles entry get the same time, so
                        // the in-memory data agrees with what was just stored.
                        pdfFile.pdfTime = now
                        DocumentIndex.allFiles.firstOrNull {
                            DocumentIndex.normalizePath(it.absPath ?: "") == DocumentIndex.normalizePath(path)
                        }?.pdfTime = now
                    }
                }
                val extension = pdfFile.pdfExt
                // Each file category maps to an ad placement name, and any other category uses the
                // PDF one.
                val adType = when (DocumentFileTypes.getCategory(extension)) {
                    "PDF" -> "pdfviewer"
                    "WORD" -> "wordviewer"
                    "EXCEL" -> "excelviewer"
                    "PPT" -> "pptviewer"
                    else -> "pdfviewer"
                }
                InterstitialAds.show(
                    adapter.context as Activity,
                    FileOpenCallback(position, pdfFile, adapter),
                    adType
                )
            }

            1 -> {
                @Suppress("UNCHECKED_CAST")
                val cropperFragment = target as PhotoCropperFragment
                cropperFragment.state.removePage(position)
                (dialog as Dialog).dismiss()
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val editentFilterFragment = target as PhotoFilterFragment
                editentFilterFragment.viewModel.removePage(position)
                (dialog as Dialog).dismiss()
            }
        }
    }
}
