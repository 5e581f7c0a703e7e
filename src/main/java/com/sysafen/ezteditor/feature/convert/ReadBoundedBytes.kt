package com.sysafen.ezteditor.feature.convert

import android.net.Uri

// Background read of the source bytes for table analysis, capped at the given limit.
private suspend fun ConvertViewModel.readBoundedBytes(uri: Uri, limit: Long, meta: ConvertViewModel.SourceMetadata): ByteArray? =
    readBounded(uri, limit, meta.size)
