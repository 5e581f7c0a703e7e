/*
 * Branch 0 queries indexed files for every known document extension and turns each existing file
 * into a PdfList entry keyed by StorageScanner.keyOf. It then adds extra files found by
 * FileRepository, saves the result and refills FileRepository.allFiles with it. All of this runs
 * while holding the FileRepository companion's lock, so scans that run through here cannot
 * interleave their updates. Any other branch calls DrawUtils.applyMode(2) and returns Unit.
 */
package app.browse

import app.ui.DrawUtils
import com.synedor.documentreader.wordoffice.common.App
import app.model.PdfList
import app.documents.DocumentType
import app.documents.DocumentTypes
import app.documents.FileSpec
import app.documents.QueryParams
import app.paging.PaginatedCursorLoader
import docs.scan.DocumentFileTypes
import docs.scan.FileRepository
import docs.scan.StorageScanner
import java.io.File
import java.util.Arrays
import java.util.Date

/** Background work run on an IO dispatcher; branch 0 scans the device for documents. */
class LoadFilesCoroutine(private val branch: Int) {
    /**
     * For branch 0 it returns a new ArrayList copy, so the caller can change it without touching
     * FileRepository.allFiles. The other branches return Unit.
     */
    suspend fun run(): Any {
        when (branch) {
            0 -> {
                val files: ArrayList<PdfList>
                synchronized(FileRepository.Companion) {
                    // LinkedHashMap keeps insertion order. The saved and returned lists therefore
                    // follow the query's order, with extra files appended at the end.
                    val map = LinkedHashMap<String, PdfList>()
                    val types = arrayOf<DocumentType>(
                        DocumentTypes.documents, DocumentTypes.epub, DocumentTypes.azw, DocumentTypes.wordPad,
                        DocumentTypes.mobi, DocumentTypes.fb2, DocumentTypes.djvu,
                        DocumentTypes.openDocumentText, DocumentTypes.openDocumentSpreadsheet,
                        DocumentTypes.openDocumentPresentation
                    )
                    // The extensions of all listed types are flattened and de-duplicated, then
                    // merged into a set with DocumentFileTypes.allExtensions. Nulls from the array
                    // conversion are dropped before the query receives its own copy.
                    val extensions = Arrays.stream(types).flatMap { Arrays.stream(it.extensions) }.map { it.extension }.distinct()
                        .toArray { arrayOfNulls<String>(it) }
                    val extensionSet = extensions.toMutableSet()
                    extensionSet.addAll(DocumentFileTypes.allExtensions)
                    // First page, no limit, newest first (sort 5 is the modification date, order 2
                    // descending).
                    val query = QueryParams()
                    query.page = 1
                    query.limit = Int.MAX_VALUE
                    query.sortBy = 5
                    query.orderBy = 2
                    val allExtensions = extensionSet.filterNotNull().toTypedArray()
                    query.extensions = allExtensions.copyOf()
                    val records = PaginatedCursorLoader(App.getMyApp()).queryFiles(query)
                    for (record in records as List<FileSpec>) {
                        try {
                            var size = record.size
                            // A stored size of 0 is read again from disk. If that read throws, 0
                            // is kept and still passed to formatSize.
                            if (size == 0L) {
                                size = try {
                                    File(record.path).length()
                                } catch (e: Exception) {
                                    0L
                                }
                            }
                            val file = File(record.path)
                            // Records whose path is not an existing regular file are skipped
                            // without any message.
                            if (file.isFile) {
                                val name = record.name
                                val date = Date(record.dateModified)
                                val sizeText = FileRepository.formatSize(size)
                                val path = record.path
                                var extension: String? = null
                                // The extension is everything after the last dot, e.g.
                                // "/docs/report.pdf" gives "pdf". If the record has no MIME type or the path
                                // has no dot, the extension stays null, the !! check throws, and
                                // the catch below skips the record.
                                if (!record.mimeTypeMissing && path != null) {
                                    val lastIndexOf = path.lastIndexOf('.')
                                    if (lastIndexOf != -1) {
                                        extension = path.substring(lastIndexOf + 1)
                                    }
                                }
                                // fall back to the whole path when the extension is blank
                                if (extension!!.isBlank()) {
                                    extension = record.path
                                }
                                val type = DocumentFileTypes.getExtension(extension)
                                val item = PdfList(name, date, 0L, sizeText, size, type, record.path, false)
                                // putIfAbsent keeps the first record for each key. Since results
                                // come newest first, when two records share a key the newer one is
                                // kept.
                                map.putIfAbsent(StorageScanner.keyOf(file), item)
                            }
                        } catch (e: Throwable) {
                            // Errors are printed and confined to a single record, so one bad entry
                            // does not stop the scan.
                            e.printStackTrace()
                        }
                    }
                    val keys = map.keys
                    // knownPaths holds StorageScanner keys rather than raw record paths. It is set
                    // before findExtraFiles runs, which receives it.
                    FileRepository.knownPaths = keys.toList()
                    // add files the query missed, without replacing entries already found
                    for (file in FileRepository.findExtraFiles(FileRepository.knownPaths)) {
                        val key = StorageScanner.keyOf(file)
                        map.putIfAbsent(key, FileRepository.toDocumentItem(file))
                    }
                    val app = App.getMyApp()
                    // The merged list is saved first. Then the shared allFiles list is cleared and
                    // refilled in place, so anything holding that list sees the new contents.
                    FileRepository.saveFiles(app, map.values)
                    files = FileRepository.allFiles
                    files.clear()
                    files.addAll(map.values)
                }
                return ArrayList(files)
            }
            1 -> {
                // Both non-zero branches do the same thing.
                DrawUtils.applyMode(2)
                return Unit
            }
            else -> {
                DrawUtils.applyMode(2)
                return Unit
            }
        }
    }
}
