/*
 * Gives each conversion tool a fixed string id. fromStableId maps a stored string back to its
 * constant and returns null for null or unknown input.
 */
package com.sysafen.ezteditor.feature.tools

enum class ConversionToolId(val stableId: String) {
    PDF_DOCUMENT("pdf-document"),
    PDF_SHEET("pdf-sheet"),
    PDF_SLIDES("pdf-slides"),
    OFFICE_PDF("office-pdf"),
    HANCOM("hancom"),
    ODF("odf"),
    LEGACY("legacy"),
    SEARCHABLE("searchable"),
    BATCH("batch");

    companion object {
        fun fromStableId(value: String?): ConversionToolId? = entries.firstOrNull { it.stableId == value }
    }
}
