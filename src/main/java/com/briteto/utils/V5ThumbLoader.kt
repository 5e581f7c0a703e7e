/*
 * Shows a thumbnail of one page or slide of an office document. loadPage uses a cached JPEG from
 * the app cache if one exists. Otherwise it renders the page through the given Application off the
 * main thread, saves the result as a low-quality JPEG, and displays the fresh bitmap with Glide.
 * loadPageAsBitmap picks the renderer from the file extension.
 */
package com.briteto.utils

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.common.App
import com.wxiwei.office.macro.Application
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object V5ThumbLoader {

    const val lmpCacheSuffix = "officeThumb"

    @SuppressLint("CheckResult")
    @JvmStatic
    fun loadPage(application: Application, path: String, page: Int, imgView: ImageView) {
        val file = File(path)
        // The cache name is built from the file name, a hash of the full path and the page
        // number.
        val cacheFile = File(
            App.getMyApp().cacheDir,
            "${file.nameWithoutExtension}_${path.hashCode()}_${page}_${lmpCacheSuffix}.jpeg"
        )


        val app = App.getMyApp()
        if (cacheFile.exists()) {
            Glide.with(app).applyDefaultRequestOptions(RequestOptions().apply {
                this.error(app.resources.getDrawable(R.drawable.bg_white))
                this.placeholder(app.resources.getDrawable(R.drawable.bg_white))
            }).load(cacheFile).into(imgView)
        } else {
            // Rendering and saving run on an IO coroutine; only the Glide call switches back to
            // Main, because it updates the view.
            CoroutineScope(Dispatchers.IO).launch {
                val bitmap = loadPageAsBitmap(application, path, page)
                val outputPath = cacheFile.absolutePath
                // Quality 20 keeps cached thumbnails small. A null bitmap skips the write, so the
                // next call tries to render again.
                saveToPath(bitmap, app, outputPath, 20, false)
                withContext(Dispatchers.Main) {
                    Glide.with(app).applyDefaultRequestOptions(RequestOptions().apply {
                        this.error(app.resources.getDrawable(R.drawable.bg_white))
                        this.placeholder(app.resources.getDrawable(R.drawable.bg_white))
                    }).load(bitmap).into(imgView)
                }
            }
        }
    }

    @JvmStatic
    fun loadPageAsBitmap(application: Application, path: String, page: Int): Bitmap? {
        val file = File(path)
        if (!file.exists()) {
            return null
        }
        try {
            // Extensions are matched case-sensitively. An upper-case extension, a spreadsheet or
            // an unknown type all end in a null result.
            when (file.extension) {
                "doc", "docx" -> {
                    return application.getPageToImage(page)
                }
                "ppt", "pptx" -> {
                    return application.getSlideToImage(page)
                }
                "xls", "xlsx" -> {
                    return null
                }
            }
        } catch (e: Exception) {
            // Rendering failures are printed and turned into a null result rather than thrown to
            // the caller.
            e.printStackTrace()
        }
        return null
    }
}
