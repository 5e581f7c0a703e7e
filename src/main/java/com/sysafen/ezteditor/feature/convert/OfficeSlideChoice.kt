package com.sysafen.ezteditor.feature.convert

/** One slide offered for PDF export, by 0-based [index], and whether the user picked it. */
data class OfficeSlideChoice(
    val index: Int,
    val selected: Boolean,
)
