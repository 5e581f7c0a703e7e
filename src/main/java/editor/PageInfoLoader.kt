/*
 * Builds editor page states from incoming pages and finds document corners on request.
 * loadPageInfos reads only each image's bounds and swaps width and height for rotated EXIF
 * orientations, so the stored size matches the displayed one. Each state starts with no rotation,
 * no flip and all four adjustments at 1.0f. detectCorners decodes the image through Glide, runs
 * detection on that bitmap and scales the result to the page's original size. Its first call on a
 * view model calls DrawUtils.retain(2) and sets logged, which onCleared pairs with release(2).
 */
package editor

import android.app.Application
import android.graphics.BitmapFactory

import app.ui.DrawUtils
import com.bumptech.glide.Glide
import com.briteto.pdfreader.photoeditor.data.PageInfo
import exif.ExifReader
import photoeditor.data.PageState
import scanner.ScanGeometryHelper

class PageInfoLoader(
    private val viewModel: PhotoEditorViewModel,
    private val application: Application
) {

    suspend fun loadPageInfos(pages: ArrayList<PageInfo>): ArrayList<PageState> {
        return pages.map { page ->
            val uri = page.uri
            val resolver = application.contentResolver

            // Bounds-only decoding reads the size without loading any pixels.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            var width = options.outWidth
            var height = options.outHeight

            try {
                // A second stream is needed because the first one was consumed; if the read fails,
                // the size stays unswapped. For example, 4000×3000 with orientation 6 becomes
                // 3000×4000.
                resolver.openInputStream(uri)?.use {
                    val orientation = ExifReader(it).readOrientation()
                    // EXIF orientations 5 to 8 are turned by 90 degrees, so the stored size is swapped
                    if (orientation == 5 || orientation == 6 || orientation == 7 || orientation == 8) {
                        val temp = width
                        width = height
                        height = temp
                    }
                }
            } catch (_: Exception) {}

            PageState(
                page.uri,
                width,
                height,
                page.corners,
                null,
                page.filterType,
                0,
                false,
                1.0f,
                1.0f,
                1.0f,
                1.0f
            )
        } as ArrayList<PageState>
    }

    suspend fun detectCorners(page: PageState): IntArray? {
        if (!viewModel.logged) {
            DrawUtils.retain(2)
            viewModel.logged = true
        }

        val target = Glide.with(application)
            .asBitmap()
            .load(page.uri)
            .submit()

        try {
            val bitmap = target.get()
            val w = bitmap.width
            val h = bitmap.height

            // A null result from the detector throws here.
            val corners = DrawUtils.detectCorners(bitmap)!!
            // An empty array or a negative first value means nothing was found; otherwise the
            // corners go from the decoded w×h to the original size.
            return if (corners.isNotEmpty() && corners[0] >= 0) {
                ScanGeometryHelper.scaleCorners(corners, w, h, page.originalWidth, page.originalHeight)
            } else {
                null
            }
        } finally {
            // Clearing in finally returns the bitmap to Glide even when detection throws.
            Glide.with(application).clear(target)
        }
    }
}
