package com.sysafen.ezteditor.feature.smartactions

/**
 * Language supported by AI Office for translation and spellchecking.
 */
data class AiOfficeLanguage(
    val code: String,
    val translateName: String,
    val spellcheckName: String = translateName,
    val nativeName: String? = null,
    val commonForSpellcheck: Boolean = false
)
