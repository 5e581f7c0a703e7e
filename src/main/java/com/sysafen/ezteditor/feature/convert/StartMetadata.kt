package com.sysafen.ezteditor.feature.convert

import android.net.Uri

// Background metadata lookup when a conversion starts.
private suspend fun ConvertViewModel.startMetadata(uri: Uri): ConvertViewModel.SourceMetadata? =
    queryMetadata(uri)
