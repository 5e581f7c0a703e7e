package com.sysafen.ezteditor.feature.editor

import android.net.Uri

/** Reads the PDF's bytes from [uri]. */
internal suspend fun PdfReflowView.loadPdfBytes(uri: Uri): ByteArray =
    readPdfBytes(uri)
