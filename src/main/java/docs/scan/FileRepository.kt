package docs.scan

import android.content.Context
import app.files2.AppUtils
import app.model.PdfList
import java.io.File

/**
 * The document list of the home screen: what the MediaStore query found plus the files that only
 * the file-system scan knows of. The lists are shared with [DocumentIndex]; a rebuild holds the
 * companion's monitor.
 */
class FileRepository {

    companion object {

        /** SharedPreferences file of the file-system index. */
        private const val INDEX_PREFS = "document_filesystem_index"

        /** Keys (normalized paths) of the documents the last MediaStore load found. */
        @Volatile
        @JvmStatic
        var knownPaths: List<String> = emptyList()

        /** The shared document list; refilled in place by each load. */
        @JvmStatic
        val allFiles: ArrayList<PdfList>
            get() = DocumentIndex.allDocuments

        /** True once the file-system scan has finished, so an empty list really means no files. */
        @JvmStatic
        val scanCompleted: Boolean
            get() = DocumentIndex.isReady

        /** A size for the list, e.g. 1536 bytes as "2 KB". */
        @JvmStatic
        fun formatSize(size: Long): String = AppUtils.formatFileSize(size)

        /** The list item for a file found on disk. */
        @JvmStatic
        fun toDocumentItem(file: File): PdfList = AppUtils.createFileItem(file)

        /**
         * Files that the last file-system scan found but MediaStore did not report (saved as
         * "unindexed_paths"), still present and not among [known].
         */
        @JvmStatic
        fun findExtraFiles(known: List<String>): List<File> {
            val context = com.synedor.documentreader.wordoffice.common.App.instance
            val paths = context.getSharedPreferences(INDEX_PREFS, Context.MODE_PRIVATE)
                .getStringSet("unindexed_paths", emptySet()) ?: emptySet()
            val knownSet = known.toHashSet()
            return paths.map(::File).filter { it.isFile && StorageScanner.keyOf(it) !in knownSet }
        }

        /**
         * Records the loaded documents as indexed, in memory ([DocumentIndex.indexedKeys]) and
         * in the index prefs, so the next reconcile only reports files that are new.
         */
        @JvmStatic
        fun saveFiles(context: Context, items: Collection<PdfList>) {
            val keys = items.mapNotNull { it.absPath }.map { StorageScanner.keyOf(File(it)) }.toHashSet()
            synchronized(DocumentIndex.indexedKeys) {
                DocumentIndex.indexedKeys.clear()
                DocumentIndex.indexedKeys.addAll(keys)
            }
            context.getSharedPreferences(INDEX_PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet("indexed_paths", keys).apply()
        }
    }
}
