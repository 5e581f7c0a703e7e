/*
 * Marks one decoded text run by its character offsets within an archive entry.
 */
package com.sysafen.ezteditor.feature.smartactions

data class HwpxTextUnit(
    val text: String,
    internal val entryIndex: Int,
    internal val start: Int,
    internal val end: Int,
)
