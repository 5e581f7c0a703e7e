/*
 * Pairs one language-identification tag with its confidence score.
 */
package com.sysafen.ezteditor.feature.smartactions

data class LocalLanguageCandidate(
    val tag: String,
    val confidence: Float,
)
