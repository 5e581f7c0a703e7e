/*
 * Picks summary scope and output name: Writer documents summarize the entire document, all other
 * families only available text.
 */
package com.sysafen.ezteditor.feature.smartactions

object SummaryUiPlanner {
    fun create(context: SmartDocumentContext): SummaryUiPlan {
        val source = context.title.substringAfterLast('/').substringAfterLast('\\')
        val extension = context.normalizedExtension.takeIf(String::isNotBlank)
            ?.let { ".$it" }.orEmpty()
        // Strips the extension case-insensitively, so "Notes.TXT" with extension txt yields
        // "Notes_summary.docx"; an empty result becomes "document".
        val trimmed = if (extension.isNotEmpty() && source.endsWith(extension, true)) {
            source.dropLast(extension.length)
        } else {
            source
        }.ifBlank { "document" }
        return SummaryUiPlan(
            scope = if (context.family == SmartDocumentFamily.WRITER) {
                SummaryTextScope.ENTIRE_DOCUMENT
            } else {
                SummaryTextScope.AVAILABLE_TEXT
            },
            outputName = "${trimmed}_summary.docx",
        )
    }
}
