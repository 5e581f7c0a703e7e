package com.sysafen.ezteditor.feature.convert

import android.net.Uri

// Background metadata lookup for table analysis.
private suspend fun ConvertViewModel.analyzeTablesMetadata(uri: Uri): ConvertViewModel.SourceMetadata? =
    queryMetadata(uri)
