/*
 * Pairs a detected language tag with the confidence of that detection.
 */
package com.sysafen.ezteditor.feature.smartactions

data class SmartDetectedLanguage(
    val tag: String,
    val confidence: Double,
)
