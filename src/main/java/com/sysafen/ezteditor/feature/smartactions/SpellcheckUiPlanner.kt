/*
 * Builds spellcheck UI choices from a document context: an output name from the title, and flags
 * set only for Writer docx documents.
 */
package com.sysafen.ezteditor.feature.smartactions

object SpellcheckUiPlanner {
    fun create(context: SmartDocumentContext): SpellcheckUiPlan {
        val source = context.title.substringAfterLast('/').substringAfterLast('\\')
        val extensionSuffix = context.normalizedExtension
            .takeIf(String::isNotBlank)
            ?.let { ".$it" }
            .orEmpty()
        // Case-insensitive match: title "Report.DOCX" with extension docx gives "Report" and
        // output "Report_spellchecked.docx".
        val stemSource = if (
            extensionSuffix.isNotEmpty() &&
            source.endsWith(extensionSuffix, ignoreCase = true)
        ) {
            source.dropLast(extensionSuffix.length)
        } else {
            source
        }
        // A title that is only the extension, like ".docx", falls back to "document".
        val stem = stemSource.ifBlank { "document" }
        return SpellcheckUiPlan(
            outputName = "${stem}_spellchecked.docx",
            usesAiOffice = context.family == SmartDocumentFamily.WRITER &&
                context.normalizedExtension == "docx",
            checksEntireDocument = context.family == SmartDocumentFamily.WRITER &&
                context.normalizedExtension == "docx",
        )
    }
}
