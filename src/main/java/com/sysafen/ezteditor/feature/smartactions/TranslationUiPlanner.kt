/*
 * Builds the translation dialog's plan from the document and config: it picks AI or local language
 * resolution, resolves the source and target codes, and proposes an output file name that keeps
 * the document's extension.
 */
package com.sysafen.ezteditor.feature.smartactions

object TranslationUiPlanner {
    fun create(context: SmartDocumentContext, config: SmartActionConfig): TranslationUiPlan {
        val extension = context.normalizedExtension.ifBlank { "docx" }
        val aiTranslation = context.family == SmartDocumentFamily.WRITER && extension == "docx"
        val resolve: (String) -> String? = if (aiTranslation) {
            AiOfficeLanguageCatalog::resolveTranslationCode
        } else {
            LocalOfficeTranslator.Companion::resolveLanguageTag
        }
        // A blank or unresolvable configured source falls back to the detected language, which is
        // skipped when blank or "und". If neither resolves, sourceCode is null.
        val sourceCode = config.sourceLanguage.takeIf { it.isNotBlank() }?.let(resolve)
            ?: context.detectedLanguage.takeIf { it.isNotBlank() && !it.equals("und", ignoreCase = true) }?.let(resolve)
        val targetCode = resolve(config.language)
        // Example: the title "C:\docs\Report.DOCX" with extension "docx" gives "Report", so the
        // file becomes "Report_translated.docx".
        val sourceName = context.title
            .substringAfterLast('/')
            .substringAfterLast('\\')
            .let { name ->
                // The extension suffix is stripped regardless of case.
                if (name.endsWith(".$extension", ignoreCase = true)) name.dropLast(extension.length + 1) else name
            }
            .ifBlank { "document" }
        return TranslationUiPlan(
            sourceCode,
            targetCode,
            "${sourceName}_translated.$extension",
            aiTranslation,
        )
    }
}
