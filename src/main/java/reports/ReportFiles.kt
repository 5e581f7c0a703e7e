package reports

import java.io.File

/** Helpers for the crash-report file listings. */
object ReportFiles {
    /**
     * Turns the array `File.listFiles()` returned into a list; a null array (missing folder or an
     * I/O error) becomes an empty list, so callers can loop without a null check.
     */
    @JvmStatic
    fun safeList(files: Array<File>?): List<File> {
        return if (files == null) emptyList() else files.toList()
    }
}
