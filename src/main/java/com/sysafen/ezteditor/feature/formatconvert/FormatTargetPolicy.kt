/*
 * Decides which conversion targets a source file may be offered. The source kind comes from the
 * file name's extension, and candidate targets come from the extension strings the caller allows.
 * A target is kept only when HeadlessFormatConverter supports that kind-target pair and its
 * extension differs from the source's own.
 */
package com.sysafen.ezteditor.feature.formatconvert

import com.sysafen.ezteditor.core.common.DocKind
import com.sysafen.ezteditor.core.engine.ConversionTarget
import com.sysafen.ezteditor.core.engine.HeadlessFormatConverter

object FormatTargetPolicy {
    /**
     * associateBy keeps the last target when two targets share an extension.
     */
    private val targetByExtension = ConversionTarget.entries.associateBy { it.extension }

    fun compatibleTargets(sourceName: String, allowedExtensions: Collection<String>): List<ConversionTarget> {
        // An unrecognised source extension yields no targets at all.
        val sourceKind = sourceKind(sourceName) ?: return emptyList()
        val sourceExtension = extensionOf(sourceName)
        // Keeps the caller's order. If "pdf" maps to a target, "pdf" and ".PDF" collapse to it
        // once, and a .pdf source drops it entirely.
        return allowedExtensions.asSequence()
            .mapNotNull(::targetForExtension)
            .distinct()
            .filter { it.extension != sourceExtension }
            .filter { HeadlessFormatConverter.supports(sourceKind, it) }
            .toList()
    }

    fun isCompatible(sourceName: String, target: ConversionTarget): Boolean {
        val sourceKind = sourceKind(sourceName) ?: return false
        return HeadlessFormatConverter.supports(sourceKind, target) && extensionOf(sourceName) != target.extension
    }

    /**
     * Normalises input, so " .PDF " looks up "pdf"; unknown extensions give null.
     */
    fun targetForExtension(extension: String): ConversionTarget? =
        targetByExtension[extension.trim().removePrefix(".").lowercase()]

    /**
     * Case-insensitive, because extensionOf lowercases, so "Report.DOCX" maps to DOCX; names
     * without a dot give null.
     */
    fun sourceKind(sourceName: String): DocKind? =
        when (extensionOf(sourceName)) {
            "csv" -> DocKind.CSV
            "doc" -> DocKind.DOC
            "docx" -> DocKind.DOCX
            "hwp" -> DocKind.HWP
            "hwpx" -> DocKind.HWPX
            "odp" -> DocKind.ODP
            "ods" -> DocKind.ODS
            "odt" -> DocKind.ODT
            "pdf" -> DocKind.PDF
            "ppt" -> DocKind.PPT
            "pptx" -> DocKind.PPTX
            "xls" -> DocKind.XLS
            "xlsx" -> DocKind.XLSX
            else -> null
        }

    // Lowercased extension of the last path segment, or "" when there is none.
    private fun extensionOf(sourceName: String): String = sourceName
        .substringAfterLast('/')
        .substringAfterLast('\\')
        .substringAfterLast('.', "")
        .lowercase()
}
