/*
 * One run of text and whether segments matched it as protected.
 */
package com.sysafen.ezteditor.feature.smartactions

internal data class TranslationTextSegment(
    val text: String,
    val protected: Boolean,
)
