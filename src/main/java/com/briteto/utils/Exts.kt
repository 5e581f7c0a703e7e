/*
 * Standalone helpers with no shared state. One formats a byte count in binary units, one writes a
 * bitmap to a JPEG file, and one selects a TabLayout tab by index while ignoring bad positions.
 */
package com.briteto.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.io.FileOutputStream
import java.text.StringCharacterIterator
import java.util.Locale

fun readableByteCount(bytes: Long): String {
    // Long.MIN_VALUE has no positive counterpart, so it is mapped to Long.MAX_VALUE before the
    // magnitude is taken.
    val absB = if (bytes == Long.MIN_VALUE) Long.MAX_VALUE else Math.abs(bytes)
    if (absB < 1024) {
        return "$bytes B"
    }
    var value = absB
    val ci = StringCharacterIterator("KMGTPE")
    var i = 40
    // step up one binary unit (K, M, G, ...) while the size is still too large for the current one
    while (i >= 0 && absB > 0xfffccccccccccccL shr i) {
        value = value shr 10
        ci.next()
        i -= 10
    }
    value *= java.lang.Long.signum(bytes).toLong()
    // value was shifted right by 10 bits once per unit step after K, so dividing by 1024.0 gives
    // the size in the unit the iterator now points at.
    return String.format(Locale.getDefault(), "%.1f %ciB", value / 1024.0, ci.current())
}

fun saveToPath(bitmap: Bitmap?, context: Context, cachePath : String, quality: Int = 100, isRecycleImage: Boolean = false) {
    if (bitmap == null) return
    try {
        val file = File(cachePath)
        FileOutputStream(file).use { fOut ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut)
            fOut.flush()
        }
        // Recycling happens only after a successful write, so callers that still show the bitmap
        // must pass false.
        if (isRecycleImage) {
            bitmap.recycle()
        }
    } catch (e: Exception) {
        Log.e("xxx", e.message!!)
    }
}

fun TabLayout.selectTab(position: Int) {
    if (this.tabCount > position && position >= 0) {
        try {
            this.selectTab(this.getTabAt(position))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
