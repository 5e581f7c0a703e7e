/*
 * Bundles a font picker's labels, current font, document and recent font lists, and accent color.
 */
package com.sysafen.ezteditor.core.ui

import androidx.annotation.ColorInt

data class FontPickerOptions(
    val title: String,
    val defaultLabel: String,
    val equivalentNote: String,
    val current: String,
    val documentFonts: List<String> = emptyList(),
    val recentFonts: List<String> = emptyList(),
    @param:ColorInt @get:ColorInt val accentColor: Int,
)
