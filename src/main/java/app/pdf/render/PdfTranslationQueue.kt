package app.pdf.render

import app.tasks.ProgressListener
import com.sysafen.ezteditor.feature.smartactions.AiPageRange
import com.synedor.documentreader.wordoffice.common.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Runs PDF translations one after another: the engine edits one document at a time and the
 * translation service takes one request per client, so a second request waits for the first.
 */
object PdfTranslationQueue {
    private val lock = Mutex()

    /**
     * Translates the PDF snapshot [pdfFile] into [target] (from [source], or from the detected
     * language when null), for [pageRange] or every page, off the main thread. [onProgress] is
     * called on the main thread with each step. Throws with a user-readable message on failure.
     */
    suspend fun run(
        pdfFile: File,
        source: Language?,
        target: Language,
        pageRange: AiPageRange?,
        onProgress: (PdfTranslationProgress) -> Unit,
    ): PdfTranslationResult = lock.withLock {
        val context = App.instance.applicationContext
        val mainThread = android.os.Handler(android.os.Looper.getMainLooper())
        val listener = ProgressListener({ progress: Any? ->
            mainThread.post { onProgress(progress as PdfTranslationProgress) }
        }, 16)
        withContext(Dispatchers.IO) {
            PdfTranslateTask(
                pdfFile,
                target.tag,
                TranslationFileHelper(context),
                pageRange,
                source?.tag,
                listener,
                pdfFile.name,
            ).run(this)
        }
    }
}
