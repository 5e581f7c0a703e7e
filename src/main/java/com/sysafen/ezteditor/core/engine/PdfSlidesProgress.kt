package com.sysafen.ezteditor.core.engine

/** Progress of a PDF to slides conversion: [page] of [total] pages done (1-based). */
data class PdfSlidesProgress(
    val page: Int,
    val total: Int,
)
