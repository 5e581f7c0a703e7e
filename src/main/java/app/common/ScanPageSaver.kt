package app.common

import android.graphics.Bitmap
import android.net.Uri
import com.synedor.documentreader.wordoffice.scan.ScannerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * Background work on a page of the scanner, chosen by [kind], run with CoroutineScope.launch.
 *
 * Kind 8 stores a captured [bitmap] as a JPEG page file in the scanner's cache and then, on the
 * main thread, adds it to the scanner's pages. [target] is the on-screen point the capture was
 * sent to (the thumbnail card), [extra] is unused for this kind.
 */
class ScanPageSaver(
    private val activity: ScannerActivity,
    private val bitmap: Bitmap,
    private val target: IntArray?,
    private val extra: Any?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            8 -> savePage()
            else -> throw IllegalStateException("ScanPageSaver: no work of kind $kind")
        }
    }

    private suspend fun savePage() {
        val dir = File(activity.cacheDir, "scan_pages").apply { mkdirs() }
        val file = File(dir, "page_${System.currentTimeMillis()}.jpg")
        val saved = try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        withContext(Dispatchers.Main) {
            if (activity.isFinishing || activity.isDestroyed) return@withContext
            if (saved) {
                activity.addPage(Uri.fromFile(file), bitmap)
            } else {
                activity.setControlsEnabled(false)
            }
        }
    }
}
