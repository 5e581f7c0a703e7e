/*
 * Describes a conversion tool: resource ids for its texts, its categories, accepted extensions and
 * MIME types, and output formats.
 */
package com.sysafen.ezteditor.feature.tools

/**
 * acceptedMimeTypes is an array, so generated equals and hashCode compare it by reference.
 */
data class ConversionTool(
    val id: ConversionToolId,
    val titleRes: Int,
    val descriptionRes: Int,
    val footerRes: Int,
    val categories: Set<ToolCategory>,
    val sourceExtensions: Set<String>,
    val outputExtensions: List<String>,
    val acceptedMimeTypes: Array<String>,
    val allowsMultiple: Boolean = false,
    val isWide: Boolean = false,
    val fidelityWarningRequired: Boolean = false
)
