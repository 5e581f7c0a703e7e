/*
 * Supplies page thumbnails to image views, rendering pages through the Application and caching
 * them as JPEG files in the app cache directory. loadPage hands an existing cache file to Glide.
 * Otherwise it renders on the IO dispatcher through loadPageAsBitmap, writes the result with
 * saveToPath, and loads the bitmap into the view on the main thread. loadPageAsBitmap chooses page
 * or slide rendering by file extension.
 */
package com.briteto.lib.officeviewer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.briteto.lib.officeviewer.base.OfficeApp
import com.briteto.utils.saveToPath
import com.wxiwei.office.macro.Application

import java.io.File

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object OfficeThumbLoader {
    /**
     * Appended to every cache file name before the .jpeg extension.
     */
    const val lmpCacheSuffix = "officeThumb"

    @JvmStatic
    @SuppressLint("CheckResult")
    fun loadPage(application: Application, path: String, page: Int, imgView: ImageView) {
        val file = File(path)
        // The name is built from the file's base name, a hash of its full path and the page number.
        val cacheFile = File(
            OfficeApp.myApp.cacheDir, file.nameWithoutExtension
                    + "_${path.hashCode()}_${page}_$lmpCacheSuffix" + ".jpeg"
        )
        val context = OfficeApp.myApp

        // The same white drawable serves as both placeholder and error image.
        val options = RequestOptions()
            .error(context.resources.getDrawable(R.drawable.office_bg_white))
            .placeholder(context.resources.getDrawable(R.drawable.office_bg_white))
        if (cacheFile.exists()) {
            Glide.with(context)
                .applyDefaultRequestOptions(options)
                .load(cacheFile)
                .into(imgView)
        } else {
            // Each cache miss launches a coroutine in a new scope on the IO dispatcher, so
            // rendering and the file write stay off the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                val bitmap = loadPageAsBitmap(application, path, page)
                saveToPath(bitmap, context, cacheFile.absolutePath, 20)
                // Glide must load into the view from the main thread, hence the switch back.
                withContext(Dispatchers.Main) {
                    Glide.with(context)
                        .applyDefaultRequestOptions(options)
                        .load(bitmap)
                        .into(imgView)
                }
            }
        }
    }

    @JvmStatic
    fun loadPageAsBitmap(application: Application, path: String, page: Int): Bitmap? {
        val file = File(path)
        if (!file.exists())
            return null
        try {
            // check type of file
            return when (file.extension) {
                "docx", "doc" -> application.getPageToImage(page)
                "ppt", "pptx" -> application.getSlideToImage(page)
                else -> null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
