package com.sysafen.ezteditor.feature.smartactions

fun resolveAiOfficeSourceLanguage(
    configuredLanguage: String,
    detectedLanguage: String,
    operation: DocumentTextOperation = DocumentTextOperation.TRANSLATE,
): String {
    val resolveSupportedCode: (String) -> String? = when (operation) {
        DocumentTextOperation.TRANSLATE -> AiOfficeLanguageCatalog::resolveTranslationCode
        DocumentTextOperation.SPELL_CHECK -> AiOfficeLanguageCatalog::resolveSpellcheckCode
    }
    // The configured language wins if supported. Next is the detected language, unless blank or
    // "und". Otherwise "en".
    return resolveSupportedCode(configuredLanguage)
        ?: detectedLanguage.takeIf {
            it.isNotBlank() && !it.equals("und", ignoreCase = true)
        }?.let(resolveSupportedCode)
        ?: "en"
}
