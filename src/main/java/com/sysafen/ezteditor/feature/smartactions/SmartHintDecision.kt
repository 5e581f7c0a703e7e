/*
 * Holds one decision on showing a smart hint, with its count and identifying keys.
 */
package com.sysafen.ezteditor.feature.smartactions

data class SmartHintDecision(
    val show: Boolean,
    val count: Int,
    val documentKey: String,
    val suggestionSignature: String,
)
