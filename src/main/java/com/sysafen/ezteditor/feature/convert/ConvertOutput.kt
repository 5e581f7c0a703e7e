/*
 * Lists the conversion formats, splits them into sheet and document pipelines, and normalises an
 * allowed set before a starting format is chosen. PPTX_IMAGE belongs to neither pipeline.
 */
package com.sysafen.ezteditor.feature.convert

import com.sysafen.ezteditor.core.engine.ConversionTarget

/**
 * Conversion output formats with their file extension, MIME type and optional intermediate
 * engine target.
 */
enum class ConvertOutput(
    val extension: String,
    val mimeType: String,
    val intermediateTarget: ConversionTarget? = null,
) {
    DOCX("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    HWPX("hwpx", "application/vnd.hancom.hwpx", ConversionTarget.HWPX),
    ODT("odt", "application/vnd.oasis.opendocument.text", ConversionTarget.ODT),
    XLSX("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    CSV("csv", "text/csv", ConversionTarget.CSV),
    SEARCHABLE_PDF("pdf", "application/pdf", ConversionTarget.PDF),
    PPTX_IMAGE("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
    ;

    val usesSheetPipeline: Boolean get() = this == XLSX || this == CSV
    val usesDocumentPipeline: Boolean get() = this == DOCX || this == HWPX || this == ODT || this == SEARCHABLE_PDF

    companion object {
        val ALL: Set<ConvertOutput> = entries.toSet()

        /**
         * Null or empty input falls back to ALL. Otherwise the entries are gathered again in
         * declaration order, so {CSV, DOCX} yields DOCX then CSV.
         */
        fun sanitizeAllowed(allowed: Set<ConvertOutput>?): Set<ConvertOutput> {
            val sanitized = allowed?.takeIf { it.isNotEmpty() }?.let { values ->
                entries.filterTo(linkedSetOf()) { it in values }
            }
            return sanitized?.takeIf { it.isNotEmpty() } ?: ALL
        }

        /**
         * Keeps requested when it is allowed, else takes the first allowed entry in declaration
         * order. An empty allowed set throws NoSuchElementException, but sanitizeAllowed output is
         * never empty.
         */
        fun resolveInitial(requested: ConvertOutput, allowed: Set<ConvertOutput>): ConvertOutput =
            requested.takeIf { it in allowed } ?: entries.first { it in allowed }
    }
}
