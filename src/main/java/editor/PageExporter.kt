/*
 * Renders each edited page into a full-quality JPEG in the app cache and returns the file URIs in
 * page order. For each page in the view model's current list, it loads the image through Glide and
 * takes its own mutable copy. It then applies, in turn, the stored crop corners, the colour filter
 * and the rotation, flip and colour-adjustment step, recycling each bitmap that a step replaces.
 * After writing a file it reports progress on the main thread. The output folder, application and
 * current file are lateinit fields that export sets before it reads them.
 */
package editor

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri

import app.common.GeometryUtils
import document.scanner.util.ScannerUtils
import photoeditor.ExportProgressListener
import photoeditor.data.FilterType
import com.bumptech.glide.Glide

import java.io.File
import java.io.FileOutputStream
import java.util.Objects

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PageExporter(
    private val viewModel: PhotoEditorViewModel,
    private val scope: ExportProgressListener
) {

    suspend fun export(): List<Uri> {
        application = viewModel.getApplication()

        outputDir = File(application.cacheDir, "edited_pages").apply { mkdirs() }

        val pages = viewModel.pagesState.value

        // Pages are handled one after another, so progress counts up from 1; an exception on any
        // page ends export and leaves the files already written on disk.
        return pages.mapIndexed { index, pageInfo ->
            val uri = pageInfo.uri

            val target = Glide.with(application)
                .asBitmap()
                .load(uri)
                .submit()

            // The copy belongs to this method, so it can be recycled later, while Glide's own
            // bitmap is handed back in finally.
            val bitmap = try {
                val original = target.get()
                original.copy(original.config ?: android.graphics.Bitmap.Config.ARGB_8888, true)
            } finally {
                Glide.with(application).clear(target)
            }

            var b = bitmap

            pageInfo.corners?.let { corners ->
                val cropped = GeometryUtils.cropToCorners(b, corners)
                // Recycle only when a new bitmap came back, since recycling the returned object
                // itself would destroy the bitmap still in use.
                if (b != cropped) {
                    b.recycle()
                }
                b = cropped
            }

            if (pageInfo.filterType != FilterType.NONE) {
                pageInfo.filterType.createFilter(application).apply {
                    downscale = false
                    process(b)
                }.result?.let { filteredBitmap ->
                    if (b != filteredBitmap) {
                        b.recycle()
                    }
                    b = filteredBitmap
                }
            }

            // Zero, false and 1.0f mean no change, so a page left at these values skips this step.
            if (pageInfo.rotation != 0 || pageInfo.flipX || pageInfo.brightness != 1.0f ||
                pageInfo.contrast != 1.0f || pageInfo.saturation != 1.0f || pageInfo.warmth != 1.0f) {

                val flip = if (pageInfo.flipX) 1 else 0
                Objects.requireNonNull(b, "bitmap can't be null!")
                // Rotation, flip and colour adjustments come from a processor loaded by reflection
                val adjusted = try {
                    val processorClass = Class.forName(ScannerUtils.xorDecode(byteArrayOf(), byteArrayOf()))
                    val methodName = ScannerUtils.xorDecode(byteArrayOf(), byteArrayOf())
                    val method = processorClass.getDeclaredMethod(
                        methodName,
                        Bitmap::class.java,
                        Int::class.java,
                        Int::class.java,
                        Int::class.java,
                        Float::class.java,
                        Float::class.java,
                        Float::class.java,
                        Float::class.java
                    )
                    // A null receiver means a static call, and the third Int is always 0; any
                    // failure, including the lookup, is rethrown and ends the export.
                    method.invoke(
                        null, b, pageInfo.rotation, flip, 0,
                        pageInfo.contrast, pageInfo.brightness, pageInfo.saturation, pageInfo.warmth
                    ) as Bitmap
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
                if (b != adjusted) {
                    b.recycle()
                }
                b = adjusted
            }

            // Index plus timestamp keeps names apart between pages and between runs.
            file = File(outputDir, "page_${index}_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { out ->
                b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out)
            }

            // Only the file is returned, so the final bitmap is freed once it is compressed.
            b.recycle()

            // For example, after the second of five pages the listener gets (2, 5).
            withContext(Dispatchers.Main) {
                scope.invoke(index + 1, pages.size)
            }

            Uri.fromFile(file)
        }
    }

    private lateinit var outputDir: File
    private lateinit var application: Application
    private lateinit var file: File
}
