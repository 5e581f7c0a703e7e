package com.sysafen.ezteditor.feature.smartactions

/**
 * A byte range in the translation-visible text plus its exact text. Offsets
 * are counted in UTF-8 bytes.
 */
data class TranslationSegment(
    val startByte: Int,
    val endByte: Int,
    val text: String,
)
