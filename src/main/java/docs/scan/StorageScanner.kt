/*
 * Finds files with known document extensions on readable device storage, using two breadth-first
 * passes. scanFiles first gathers storage roots, then the common download and messenger folders
 * under them. It walks those folders, hands a partial ScanResult to onResult, then walks the whole
 * roots. Both passes share one visited set and one result map keyed by normalizedPath, so no
 * folder or file is listed twice and the counts accumulate. The walk stops early when the thread
 * is interrupted or shouldContinue says no, and the returned result is then marked incomplete.
 */
package docs.scan

import android.os.Environment
import app.tasks.DispatchTask
import com.synedor.documentreader.wordoffice.common.App
import java.io.File
import java.util.ArrayDeque
import java.util.Locale
import kotlinx.coroutines.tasks.TaskCallback

object StorageScanner {

    val commonDirectoryNames = listOf("Download", "Documents", "Office", "Bluetooth", "WhatsApp", "Telegram")

    /**
     * Compared against lowercased directory names, so matching ignores case.
     */
    private val ignoredDirectoryNames = setOf(
        ".thumbnails", ".trash", ".trashed", ".cache", ".temp", ".tmp", ".android_secure", "lost.dir"
    )

    fun scanFiles(
        context: App,
        onResult: TaskCallback,
        shouldContinue: DispatchTask
    ): ScanResult {
        // Keyed by normalized path, so a volume reached two ways is kept once, in insertion order.
        val roots = linkedMapOf<String, File>()
        Environment
            .getExternalStorageDirectory()
            ?.takeIf { it.isDirectory && it.canRead() }
            ?.let { roots.putIfAbsent(normalizedPath(it), it) }

        // Derives each volume root from its app-specific directory:
        // "/storage/sdcard1/Android/data/pkg/files" gives "/storage/sdcard1". A null entry becomes
        // an empty path and is ignored.
        context.getExternalFilesDirs(null).forEach { dir ->
            val path = dir?.absolutePath ?: ""
            val normalizedPath = path.replace('\\', '/')
            val appDataIndex = normalizedPath.indexOf("/Android/data/", ignoreCase = true)
            // A match at index 0 would leave an empty prefix, so only a match after some leading
            // path counts.
            if (appDataIndex > 0) {
                val root = File(normalizedPath.substring(0, appDataIndex))
                if (root.isDirectory && root.canRead()) {
                    roots.putIfAbsent(normalizedPath(root), root)
                }
            }
        }

        // Candidate folders that don't exist or can't be read are dropped before scanning.
        val folders = linkedMapOf<String, File>()
        val rootList = roots.values.toList()
        rootList.forEach { root ->
            buildList {
                commonDirectoryNames.forEach { add(File(root, it)) }
                add(File(root, "WhatsApp/Media/WhatsApp Documents"))
                add(File(root, "Telegram/Telegram Documents"))
                add(File(root, "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Documents"))
                add(File(root, "Android/media/org.telegram.messenger/Telegram"))
            }.filter { it.isDirectory && it.canRead() }
                .forEach { folders.putIfAbsent(normalizedPath(it), it) }
        }

        val foldersToScan = folders.values.toList()

        val startTime = System.currentTimeMillis()
        var directories = 0
        var files = 0
        var completed = true
        // Shared by both passes, so a folder walked in the first pass is skipped with its whole
        // subtree when the root walk reaches it again.
        val visited = hashSetOf<String>()
        val result = linkedMapOf<String, File>()

        // Breadth-first walk; returns false when interrupted or told to stop
        fun collect(roots: List<File>): Boolean {
            val queue = ArrayDeque<File>()
            roots.filter { it.isDirectory && it.canRead() }.forEach { queue.addLast(it) }
            while (queue.isNotEmpty()) {
                // Checked before every directory and again before every child, so a stop request
                // takes effect within one entry.
                if (Thread.currentThread().isInterrupted || !(shouldContinue() as Boolean)) {
                    return false
                }
                val current = queue.removeFirst()
                // Paths that differ only in letter case share one key, so a folder reached twice,
                // or its case twin, is walked once.
                if (!visited.add(normalizedPath(current))) continue
                // This check covers the starting folders, which never pass the enqueue check
                // below.
                if (current.isSkippedDirectory()) continue
                directories++
                val children = runCatching { current.listFiles() }.getOrNull() ?: continue
                children.forEach { child ->
                    if (Thread.currentThread().isInterrupted || !(shouldContinue() as Boolean)) {
                        return false
                    }
                    if (child.isDirectory) {
                        if (!child.isSkippedDirectory()) queue.addLast(child)
                    } else {
                        // Counts every non-directory entry seen, not only documents.
                        files++
                        if (DocumentFileTypes.isKnownExtension(child.name) && child.isFile) {
                            // putIfAbsent keeps the first file found under a key.
                            result.putIfAbsent(normalizedPath(child), child)
                        }
                    }
                }
            }
            return true
        }

        // Common document folders first, reported early, then the whole storage roots
        if (foldersToScan.isNotEmpty()) {
            completed = collect(foldersToScan)
            if (completed) {
                // The early report is made only when the folder pass finished, and it carries the
                // counts and elapsed time so far.
                onResult.invoke(
                    ScanResult(result.values.toList(), directories, files, System.currentTimeMillis() - startTime, true)
                )
            }
        }
        // With no common folders, completed is still true and the root walk runs. An interrupted
        // first pass skips the root walk.
        if (completed) completed = collect(rootList)

        // directories and files are totals over both passes.
        return ScanResult(result.values.toList(), directories, files, System.currentTimeMillis() - startTime, completed)
    }

    /** The key a file is indexed under: its normalized path. */
    fun keyOf(file: File): String = normalizedPath(file)

    /**
     * Used as the identity of every root, folder and file, and lowercasing makes these keys ignore
     * case.
     */
    fun normalizedPath(file: File): String {
        return file.absolutePath
            .replace('\\', '/')
            .lowercase(Locale.US)
    }

    /**
     * Excludes housekeeping folder names and any path inside Android/data or Android/obb, matched
     * with or without a trailing slash.
     */
    private fun File.isSkippedDirectory(): Boolean {
        val name = name.lowercase(Locale.US)
        val path = absolutePath
            .replace('\\', '/')
            .lowercase(Locale.US)
        return name in ignoredDirectoryNames ||
                path.contains("/android/data/") ||
                path.endsWith("/android/data") ||
                path.contains("/android/obb/") ||
                path.endsWith("/android/obb")
    }
}
