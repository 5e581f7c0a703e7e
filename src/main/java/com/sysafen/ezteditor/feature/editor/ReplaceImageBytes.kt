package com.sysafen.ezteditor.feature.editor

import android.content.ContentResolver
import android.net.Uri

/** Read the replacement image bytes from [uri] via the content [resolver]. */
internal fun replaceImageBytes(resolver: ContentResolver, uri: Uri): ByteArray? =
    resolver.openInputStream(uri)?.use { it.readBytes() }
