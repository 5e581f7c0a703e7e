package com.briteto.utils

import android.content.Context
import java.io.File
import java.io.InputStream

/** File helpers of the set-as-default sheet and the PDF downloader. */
object FileUtils {

    /**
     * Copies the bundled asset [assetName] into the cache folder under the same name, so other
     * apps can be handed a real file (through a FileProvider), and returns its path. The copy is
     * rewritten each time, so it always matches the asset.
     */
    @JvmStatic
    fun extractAssetToCacheFile(context: Context, assetName: String): String {
        val target = File(context.cacheDir, assetName)
        target.parentFile?.mkdirs()
        context.assets.open(assetName).use { input ->
            target.outputStream().use { output -> input.copyTo(output) }
        }
        return target.absolutePath
    }

    /** Everything left in [input]; the caller closes the stream. */
    @JvmStatic
    fun readBytesToEnd(input: InputStream): ByteArray = input.readBytes()
}
