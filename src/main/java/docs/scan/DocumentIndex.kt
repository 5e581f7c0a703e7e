package docs.scan

import android.app.Activity
import android.content.Context
import app.files2.AppUtils
import app.model.PdfList
import java.io.File
import java.util.Collections
import kotlin.concurrent.thread

/**
 * Shared state of the document index: the documents found on the device, the state flags of the
 * file-system reconcile, and the bundled sample files.
 *
 * The reconcile ([isReady], [isPending], [isReconciling], [indexedKeys]) changes these only while
 * it holds [lock]; the lists are read by the file screens under the same monitor.
 */
object DocumentIndex {

    /** Held by the reconcile while it changes the flags and the index prefs. */
    @JvmField
    val lock = Any()

    /** True once the index reflects the file system (no scan running or pending). */
    @Volatile
    @JvmStatic
    var isReady: Boolean = false

    /** True when a scan stopped early, so the next reconcile must not wait for its 5 minutes. */
    @Volatile
    @JvmStatic
    var isPending: Boolean = false

    /** True while a reconcile scan runs. */
    @Volatile
    @JvmStatic
    var isReconciling: Boolean = false

    /** Keys (StorageScanner.keyOf) of the files already indexed; new files are the others. */
    @JvmStatic
    val indexedKeys: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /** The same set as [indexedKeys]: a file's key is its normalized path. */
    @JvmStatic
    val indexedPaths: MutableSet<String>
        get() = indexedKeys

    /** Every document the app knows of, merged from the scans; replaced in place. */
    @JvmStatic
    val allDocuments: ArrayList<PdfList> = ArrayList()

    /** The same list as [allDocuments], under the name the file screens use. */
    @JvmStatic
    val allFiles: ArrayList<PdfList>
        get() = allDocuments

    /** The same list as [allDocuments] (the favorites screen looks files up in it). */
    @JvmStatic
    val pdfs: ArrayList<PdfList>
        get() = allDocuments

    /** The same list as [allDocuments] (the list adapter marks favourites in it). */
    @JvmStatic
    val pdfCache: ArrayList<PdfList>
        get() = allDocuments

    /** The same list as [allDocuments]; a reconcile result copies it. */
    @JvmStatic
    val snapshot: ArrayList<PdfList>
        get() = allDocuments

    /** The sample documents shipped in the assets, copied to internal storage on first start. */
    @JvmStatic
    val sampleAssets: List<String> = listOf(
        "sample/sample.pdf",
        "sample/sample.docx",
        "sample/sample.txt",
        "sample/sample.xls",
        "sample/sample.ppt",
        "sample/sample.epub"
    )

    /** True once every sample asset has been copied and is non-empty. */
    @Volatile
    @JvmStatic
    var samplesReady: Boolean = false

    /** The file helper that copies the samples and reads favorites. */
    @JvmStatic
    val appUtils: AppUtils = AppUtils(0)

    /** The recently opened files, newest first, as stored in the "pdf_reader" prefs. */
    @JvmStatic
    fun getRecentFiles(context: Context): List<PdfList> = AppUtils.loadRecentFiles(context)

    /**
     * A path in the form used to compare files: forward slashes and lower case, so that
     * "/Storage/A.pdf" and "/storage/a.pdf" name the same document.
     */
    @JvmStatic
    fun normalizePath(path: String): String = StorageScanner.normalizedPath(File(path))

    /** Opens the app's page in the store, when a store app can show it. */
    @JvmStatic
    fun openStorePage(activity: Activity) {
        AppUtils.openStorePage(activity)
    }

    /** Called once by the Application: copies the sample documents off the main thread. */
    fun start() {
        thread(name = "sample-files", isDaemon = true) {
            appUtils.copySampleFiles()
        }
    }
}
