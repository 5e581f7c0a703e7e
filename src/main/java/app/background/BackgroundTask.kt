package app.background

import android.app.Application
import com.synedor.documentreader.wordoffice.scan.ScannerActivity
import editor.EditorEvent
import editor.PhotoEditorViewModel
import editor.ShowMessage
import editor.PageInfoLoader
import editor.CornersUpdated
import photoeditor.data.PageState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.FileOutputStream
import java.net.URL
import java.util.UUID

// Suspend task that runs one of several background jobs, selected by caseIndex.
// The receiver passed to invoke is not used by any job.
class BackgroundTask private constructor(
    val caseIndex: Int,
    var label: Int,
    var first: Any?,
    val second: Any?
) : suspend (Any?) -> Any? {

    constructor(first: Any?, second: Any?, caseIndex: Int) : this(caseIndex, 0, first, second)

    constructor(second: Any?, caseIndex: Int) : this(caseIndex, 0, null, second)

    /**
     * The index goes into label and the callback into first, and the job is always case 12.
     */
    constructor(onProgress: Function2<Int, Int, Unit>?, index: Int, items: List<*>) : this(12, index, onProgress, items)

    override suspend fun invoke(receiver: Any?): Any? {
        return when (caseIndex) {
            10 -> updateCorners(first as PhotoEditorViewModel, second as PageState)
            11 -> runPageTask(first as PhotoEditorViewModel, second as EditorEvent)
            12 -> rotatePages(first as Function2<Int, Int, Unit>?)
            else -> buildSpreadsheet(first as ScannerActivity, second as String)
        }
    }

    // Detects the corners of the page off the main thread and stores them on the
    // currently selected page; the loading flag is set while this runs.
    private suspend fun updateCorners(viewModel: PhotoEditorViewModel, page: PageState): Any? {
        viewModel.loadingState.value = true
        try {
            val application = viewModel.getApplication<Application>()
            val corners = withContext<IntArray?>(Dispatchers.IO) {
                PageInfoLoader(viewModel, application).detectCorners(page)
            }

            if (corners != null) {
                // The index is read after detection finishes, so the corners go to the page
                // selected at that moment.
                val index = (viewModel.currentIndex.value as Number).toInt()
                val outFlow = viewModel.pagesState
                val currentPages = outFlow.value.toMutableList()
                // An index out of range skips the update, but success is still posted.
                if (index in currentPages.indices) {
                    val pageState = currentPages[index] as PageState
                    // The page is copied rather than changed in place, and cornersWithAI keeps
                    // its own array, so later edits to corners leave it unchanged.
                    currentPages[index] = pageState.copy().apply {
                        this.corners = corners
                        this.cornersWithAI = corners.copyOf()
                    }
                    outFlow.value = currentPages
                }

                viewModel.sendEvent(CornersUpdated)
            } else {
                viewModel.sendEvent(ShowMessage("Failed to detect document corners"))
            }
        } catch (e: Exception) {
            viewModel.sendEvent(ShowMessage(e.message ?: "Failed to detect corners"))
        } finally {
            // Cleared in finally, so the flag resets on success, on a null result and on an
            // exception.
            viewModel.loadingState.value = false
        }
        return Unit
    }

    private suspend fun runPageTask(arg0: PhotoEditorViewModel, arg1: EditorEvent): Any? {
        arg0.sendEvent(arg1)
        return Unit
    }

    // Reports progress as (index + 1, item count); returns null when there is no callback.
    private suspend fun rotatePages(arg0: Function2<Int, Int, Unit>?): Unit? {
        if (arg0 != null) {
            var index0 = label
            val collection = second as List<*>
            // For example, label 2 with 5 items reports (3, 5).
            val index = index0 + 1
            arg0.invoke(index, collection.size)
            return Unit
        }
        return null
    }

    // Downloads the file at the given address into a new .xlsx file and hands it to
    // the activity on the main thread; on failure the activity is notified instead.
    private suspend fun buildSpreadsheet(arg0: ScannerActivity, arg1: String): Any? {
        try {
            // The first five characters of a random UUID name the file, for example
            // "Scanned_XLSX_1a2b3.xlsx".
            val substring = UUID.randomUUID().toString().substring(0, 5)
            var path = ScannerActivity.createOutputFile("Scanned_XLSX".plus("_").plus(substring).plus(".xlsx"))
            val openStream = URL(arg1).openStream()
            // use closes both streams, even when the copy throws.
            openStream.use { input ->
                FileOutputStream(path).use { output ->
                    input.copyTo(output)
                }
            }
            // The activity opens the file in the editor and closes the scanner.
            withContext(Dispatchers.Main) { arg0.openConvertedFile(path) }
        } catch (e: Exception) {
            e.printStackTrace()
            // As for a failed conversion (ScanConvertCallback.onError): toast, dismiss, close.
            withContext(Dispatchers.Main) {
                android.widget.Toast.makeText(arg0, arg0.getString(com.synedor.documentreader.wordoffice.R.string.something_error), android.widget.Toast.LENGTH_SHORT).show()
                arg0.progressDialog?.dismiss()
                arg0.finish()
            }
        }
        return Unit
    }

}
