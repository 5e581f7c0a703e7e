/*
 * Holds the fixed, ordered list of conversion tools. Each tool pairs string resources with
 * categories, the source extensions it accepts, the outputs it offers and its MIME types. filter
 * narrows the list by category and by a free-text query, resolving localized strings through the
 * given Context on every call. get looks up a single tool by id. filter keeps the list order.
 */
package com.sysafen.ezteditor.feature.tools

import android.content.Context
import com.sysafen.ezteditor.R
import java.util.Locale

object ConversionToolCatalog {
    /**
     * OFFICE_PDF and BATCH both use this set as their source extensions. It covers text,
     * spreadsheet, presentation, Hancom and ODF formats but not pdf.
     */
    private val allOffice = setOf("doc", "docx", "txt", "xls", "xlsx", "csv", "ppt", "pptx", "hwp", "hwpx", "odt", "ods", "odp")

    /**
     * Arguments are positional: id, title, description and footer resources, categories, source
     * extensions, output extensions and MIME types. Only BATCH sets allowsMultiple. Only
     * PDF_DOCUMENT, PDF_SHEET and BATCH set fidelityWarningRequired. Each id appears once, so get
     * finds exactly one entry.
     */
    val tools: List<ConversionTool> = listOf(
        ConversionTool(
            ConversionToolId.PDF_DOCUMENT,
            R.string.tool_pdf_document_title,
            R.string.tool_pdf_document_description,
            R.string.tool_pdf_document_footer,
            setOf(ToolCategory.PDF, ToolCategory.OFFICE, ToolCategory.HANCOM, ToolCategory.ODF),
            setOf("pdf"), listOf("docx", "hwpx", "odt"), arrayOf("application/pdf"),
            fidelityWarningRequired = true
        ),
        ConversionTool(
            ConversionToolId.PDF_SHEET,
            R.string.tool_pdf_sheet_title,
            R.string.tool_pdf_sheet_description,
            R.string.tool_pdf_sheet_footer,
            setOf(ToolCategory.PDF, ToolCategory.OFFICE),
            setOf("pdf"), listOf("xlsx", "csv"), arrayOf("application/pdf"),
            fidelityWarningRequired = true
        ),
        ConversionTool(
            ConversionToolId.PDF_SLIDES,
            R.string.tool_pdf_slides_title,
            R.string.tool_pdf_slides_description,
            R.string.tool_pdf_slides_footer,
            setOf(ToolCategory.PDF, ToolCategory.OFFICE),
            setOf("pdf"), listOf("pptx"), arrayOf("application/pdf")
        ),
        ConversionTool(
            ConversionToolId.OFFICE_PDF,
            R.string.tool_office_pdf_title,
            R.string.tool_office_pdf_description,
            R.string.tool_office_pdf_footer,
            setOf(ToolCategory.PDF, ToolCategory.OFFICE, ToolCategory.HANCOM, ToolCategory.ODF),
            allOffice, listOf("pdf"), MimeTypes.OFFICE
        ),
        ConversionTool(
            ConversionToolId.HANCOM,
            R.string.tool_hancom_title,
            R.string.tool_hancom_description,
            R.string.tool_hancom_footer,
            setOf(ToolCategory.HANCOM, ToolCategory.OFFICE),
            setOf("hwp", "hwpx", "docx", "odt"), listOf("hwpx", "docx", "odt", "pdf"), MimeTypes.HANCOM_DOCUMENT
        ),
        ConversionTool(
            ConversionToolId.ODF,
            R.string.tool_odf_title,
            R.string.tool_odf_description,
            R.string.tool_odf_footer,
            setOf(ToolCategory.ODF, ToolCategory.OFFICE),
            setOf("odt", "ods", "odp", "docx", "xlsx", "pptx"), listOf("docx", "xlsx", "pptx", "odt", "ods", "odp"), MimeTypes.OPEN_DOCUMENT_AND_OOXML
        ),
        ConversionTool(
            ConversionToolId.LEGACY,
            R.string.tool_legacy_title,
            R.string.tool_legacy_description,
            R.string.tool_legacy_footer,
            setOf(ToolCategory.OFFICE),
            setOf("doc", "xls", "ppt"), listOf("docx", "xlsx", "pptx"),
            arrayOf(
                "application/msword",
                "application/vnd.ms-excel",
                "application/vnd.ms-powerpoint",
                "application/octet-stream"
            )
        ),
        ConversionTool(
            ConversionToolId.SEARCHABLE,
            R.string.tool_searchable_title,
            R.string.tool_searchable_description,
            R.string.tool_searchable_footer,
            setOf(ToolCategory.PDF),
            setOf("pdf"), listOf("pdf"), arrayOf("application/pdf")
        ),
        ConversionTool(
            ConversionToolId.BATCH,
            R.string.tool_batch_title,
            R.string.tool_batch_description,
            R.string.tool_batch_footer,
            setOf(ToolCategory.OFFICE, ToolCategory.HANCOM, ToolCategory.ODF),
            allOffice,
            listOf("pdf", "docx", "xlsx", "pptx", "hwpx", "odt", "ods", "odp"),
            MimeTypes.OFFICE,
            allowsMultiple = true,
            fidelityWarningRequired = true
        )
    )

    // Only the localized title and description are lowercased; ids and extensions are already lowercase.
    private fun searchableText(context: Context, tool: ConversionTool): String =
        "${context.getString(tool.titleRes).lowercase(Locale.ROOT)} ${context.getString(tool.descriptionRes).lowercase(Locale.ROOT)} ${tool.id.stableId} " +
            "${tool.sourceExtensions.joinToString(" ")} ${tool.outputExtensions.joinToString(" ")}"

    fun filter(context: Context, query: String, category: ToolCategory): List<ConversionTool> {
        // Trimming and lowercasing make "  DOCX " match "docx". A query of only spaces becomes
        // empty and matches every tool.
        val normalizedQuery = query.trim().lowercase(Locale.ROOT)
        // BATCH is always dropped here whatever the query, but get can still return it. The query
        // is a substring test over one space-joined string, so "sheet" matches PDF_SHEET through
        // "pdf-sheet", and "pdf" matches OFFICE_PDF through its output extension.
        return tools.filter { tool ->
            tool.id != ConversionToolId.BATCH &&
            (category == ToolCategory.ALL || category in tool.categories) &&
                (normalizedQuery.isEmpty() || searchableText(context, tool).contains(normalizedQuery))
        }
    }

    /**
     * first throws NoSuchElementException when no tool has the id. Every current enum constant has
     * an entry.
     */
    fun get(id: ConversionToolId): ConversionTool = tools.first { it.id == id }
}
