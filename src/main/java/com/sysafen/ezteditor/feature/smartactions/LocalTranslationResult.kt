/*
 * Holds translated file bytes with their extension and language pair.
 */
package com.sysafen.ezteditor.feature.smartactions

data class LocalTranslationResult(
    val bytes: ByteArray,
    val extension: String,
    val sourceLanguage: String,
    val targetLanguage: String
)
