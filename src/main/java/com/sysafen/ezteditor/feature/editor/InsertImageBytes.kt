package com.sysafen.ezteditor.feature.editor

import android.content.ContentResolver
import android.net.Uri

/** Read the raw image bytes from [uri] via the content [resolver]. */
internal fun insertImageBytes(resolver: ContentResolver, uri: Uri): ByteArray? =
    resolver.openInputStream(uri)?.use { it.readBytes() }
