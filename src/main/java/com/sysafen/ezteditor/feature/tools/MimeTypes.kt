package com.sysafen.ezteditor.feature.tools

import java.util.Locale

/**
 * MIME types of the documents the conversion tools accept: the lists handed to the system file
 * picker, and the reverse lookup that finds a picked file's extension when its name has none.
 */
object MimeTypes {
    private val byMime: Map<String, Set<String>> = mapOf(
        "application/pdf" to setOf("pdf"),
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document" to setOf("docx"),
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" to setOf("xlsx"),
        "application/vnd.openxmlformats-officedocument.presentationml.presentation" to setOf("pptx"),
        "application/msword" to setOf("doc"),
        "application/vnd.ms-excel" to setOf("xls"),
        "application/vnd.ms-powerpoint" to setOf("ppt"),
        "application/vnd.oasis.opendocument.text" to setOf("odt"),
        "application/vnd.oasis.opendocument.spreadsheet" to setOf("ods"),
        "application/vnd.oasis.opendocument.presentation" to setOf("odp"),
        "application/x-hwp" to setOf("hwp"),
        "application/haansofthwp" to setOf("hwp"),
        "application/vnd.hancom.hwp" to setOf("hwp"),
        "application/hwp+zip" to setOf("hwpx"),
        "application/vnd.hancom.hwpx" to setOf("hwpx"),
        "text/csv" to setOf("csv"),
        "text/comma-separated-values" to setOf("csv"),
        "text/plain" to setOf("txt"),
    )

    private fun mimesOf(vararg extensions: String): Array<String> =
        byMime.filterValues { exts -> exts.any { it in extensions } }.keys.toTypedArray()

    /** Word, Excel, PowerPoint (old and new), OpenDocument, Hancom, CSV and text files. */
    val OFFICE: Array<String> = mimesOf("docx", "xlsx", "pptx", "doc", "xls", "ppt", "odt", "ods", "odp", "hwp", "hwpx", "csv", "txt")

    /** Documents the Hancom tool takes: HWP, HWPX, DOCX and ODT. */
    val HANCOM_DOCUMENT: Array<String> = mimesOf("hwp", "hwpx", "docx", "odt")

    /** OpenDocument and OOXML files, for converting between the two. */
    val OPEN_DOCUMENT_AND_OOXML: Array<String> = mimesOf("odt", "ods", "odp", "docx", "xlsx", "pptx")

    /**
     * The extensions a MIME type stands for, lower case; empty for null or unknown types.
     * Example: "application/vnd.ms-excel" gives {"xls"}.
     */
    fun extensionsFor(mimeType: String?): Set<String> {
        if (mimeType.isNullOrBlank()) return emptySet()
        val base = mimeType.substringBefore(';').trim().lowercase(Locale.ROOT)
        return byMime[base].orEmpty()
    }
}
