package reports

import java.io.File

/** Operations on the stored crash reports. */
object ReportStore {
    /** Deletes every file in [files] (used when crash collection is turned off). */
    @JvmStatic
    fun deleteAll(files: List<File>) {
        for (file in files) {
            file.delete()
        }
    }
}
