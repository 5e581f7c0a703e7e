package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.VdNative

/** Opens the engine's handle for the PDF in [bytes]. */
internal suspend fun PdfReflowView.openPdfHandle(bytes: ByteArray): Long =
    VdNative.pdfOpen(bytes)
