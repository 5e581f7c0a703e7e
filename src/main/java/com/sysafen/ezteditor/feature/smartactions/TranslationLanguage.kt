package com.sysafen.ezteditor.feature.smartactions

/**
 * File-private; pairs a language tag with English and Vietnamese names.
 */
private data class TranslationLanguage(
    val tag: String,
    val englishName: String,
    val vietnameseName: String,
)
