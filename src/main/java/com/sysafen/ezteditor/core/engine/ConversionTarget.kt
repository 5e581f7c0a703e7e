package com.sysafen.ezteditor.core.engine

/**
 * A format a document can be converted to. [extension] is the file extension written for it,
 * lower case and without the dot (for example "docx").
 */
enum class ConversionTarget(val extension: String) {
    PDF("pdf"),
    DOCX("docx"),
    ODT("odt"),
    HWPX("hwpx"),
    XLSX("xlsx"),
    CSV("csv"),
    ODS("ods"),
    PPTX("pptx"),
    ODP("odp"),
}
