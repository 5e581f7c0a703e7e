package com.sysafen.ezteditor.core.engine

/** Which Office "Save As PDF" options are enabled. */
data class OfficePdfCapabilities(
    /** XLSX: choose which sheets to print. */
    val selectSheets: Boolean = true,
    /** XLSX: include hidden sheets. */
    val includeHiddenSheets: Boolean = true,
    /** XLSX: toggle print areas. */
    val togglePrintAreas: Boolean = true,
    /** PPTX: choose which slides to print. */
    val selectSlides: Boolean = true,
    /** PPTX: include notes. */
    val includeNotes: Boolean = true,
    /** Include comments. Off by default. */
    val includeComments: Boolean = false,
)
