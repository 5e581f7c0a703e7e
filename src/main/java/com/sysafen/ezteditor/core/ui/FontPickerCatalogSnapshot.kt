/*
 * Bundles the font picker's offline, cloud and device font lists with a device-scan flag and two
 * cloud-font string sets that default to empty.
 */
package com.sysafen.ezteditor.core.ui

import com.sysafen.ezteditor.core.common.FontEntry

data class FontPickerCatalogSnapshot(
    val offlineFonts: List<FontEntry>,
    val cloudFonts: List<FontEntry>,
    val deviceFonts: List<FontEntry>,
    val scanningDeviceFonts: Boolean,
    val downloadingCloudFonts: Set<String> = emptySet(),
    val failedCloudFonts: Set<String> = emptySet(),
)
