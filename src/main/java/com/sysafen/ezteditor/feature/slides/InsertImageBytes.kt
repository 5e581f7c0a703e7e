package com.sysafen.ezteditor.feature.slides

import android.content.ContentResolver
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Read the image at [uri] into bytes, or null if no stream could be opened. */
internal suspend fun insertImageBytes(
    resolver: ContentResolver, uri: Uri
): ByteArray? = withContext(Dispatchers.IO) {
    // use closes the stream even if reading throws; the whole image is loaded into memory.
    resolver.openInputStream(uri)?.use { it.readBytes() }
}
