/*
 * Holds a detected language tag, its translator tag or null, and the detection confidence.
 */
package com.sysafen.ezteditor.feature.smartactions

data class LocalDetectedLanguage(
    val detectedTag: String,
    val translationTag: String?,
    val confidence: Float,
)
