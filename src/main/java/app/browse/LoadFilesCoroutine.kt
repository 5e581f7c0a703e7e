package app.browse

import app.ui.DrawUtils
import com.synedor.documentreader.wordoffice.common.App
import app.model.PdfList as DocumentItem
import app.documents.DocumentTypes
import docs.scan.FileRepository
import docs.scan.StorageScanner
import java.io.File
import java.util.Arrays
import java.util.Date

/** Background work run on an IO dispatcher; branch 0 scans the device for documents. */
class LoadFilesCoroutine(private val branch: Int) {
    suspend fun run(): Any {
        when (branch) {
            0 -> {
                val files: ArrayList<DocumentItem>
                // Locking on the companion lets only one caller at a time rebuild knownPaths and
                // allFiles.
                synchronized(FileRepository.Companion) {
                    // Insertion order follows the query results. Entries are keyed by
                    // FileUtils.keyOf, so the first record for a file wins.
                    val map = LinkedHashMap<String, DocumentItem>()
                    val types = arrayOf<qj.d_2>(
                        qj.f_2.j, qj.f_2.e, qj.f_2.h, qj.f_2.a, qj.f_2.f, qj.f_2.g, qj.f_2.i,
                        qj.f_2.b, qj.f_2.c, qj.f_2.d
                    )
                    // Extensions from all listed types are deduplicated, then the extra extensions
                    // are merged in through a set.
                    val extensions = Arrays.stream(types).flatMap(lw.q_2(28)).map(lw.q_2(27)).distinct()
                        .toArray(qj.b_2(0)) as Array<String>
                    val extensionSet = extensions.toMutableSet()
                    extensionSet.addAll(DocumentTypes.extraExtensions)
                    val query = qj.g_2()
                    query.a = 1
                    query.b = Int.MAX_VALUE
                    query.d = 5
                    query.e = 2
                    val allExtensions = extensionSet.toTypedArray()
                    query.c = allExtensions.copyOf()
                    val records = y9.a_2.a.a(query)
                    for (record in records as List<qj.a_2>) {
                        try {
                            var size = record.c
                            // A zero size from the record is re-read from disk; if that fails the
                            // size stays 0.
                            if (size == 0L) {
                                size = try {
                                    File(record.b).length()
                                } catch (e: Exception) {
                                    0L
                                }
                            }
                            val file = File(record.b)
                            // Records that no longer point at a regular file are skipped.
                            if (file.isFile) {
                                val name = record.a
                                val date = Date(record.d)
                                val sizeText = FileRepository.formatSize(size)
                                val path = record.b
                                var extension: String? = null
                                // The extension is everything after the last dot, e.g.
                                // "/docs/report.pdf" gives "pdf". If record.f is set or the path
                                // has no dot, the extension stays null, the !! check throws, and
                                // the catch below skips the record.
                                if (!record.f && path != null) {
                                    val lastIndexOf = path.lastIndexOf('.')
                                    if (lastIndexOf != -1) {
                                        extension = path.substring(lastIndexOf + 1)
                                    }
                                }
                                // fall back to the whole path when the extension is blank
                                if (extension!!.isBlank()) {
                                    extension = record.b
                                }
                                val type = DocumentTypes.getFileType(extension)
                                val item = DocumentItem(name, date, 0L, sizeText, size, type, record.b, false)
                                map.putIfAbsent(StorageScanner.keyOf(file), item)
                            }
                        } catch (e: Throwable) {
                            // One bad record is printed and skipped without ending the scan.
                            e.printStackTrace()
                        }
                    }
                    val keys = map.keys
                    // The paths found so far are published so findExtraFiles returns only files
                    // not already collected.
                    FileRepository.knownPaths = keys.toList()
                    // add files the query missed, without replacing entries already found
                    for (file in FileRepository.findExtraFiles(FileRepository.knownPaths)) {
                        val key = StorageScanner.keyOf(file)
                        map.putIfAbsent(key, FileRepository.toDocumentItem(file))
                    }
                    val app = App.getMyApp()
                    // The results are saved before the shared list is updated.
                    FileRepository.saveFiles(app, map.values)
                    // allFiles is cleared and refilled in place, so existing references to it see
                    // the new contents.
                    files = FileRepository.allFiles
                    files.clear()
                    files.addAll(map.values)
                }
                // The caller gets a copy that later rescans will not change.
                return ArrayList(files)
            }
            1 -> {
                // Branch 1 and every other branch do the same thing.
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
