/*
 * Combines the static offline fonts, installed cloud fonts and device-font scan state into one
 * picker snapshot. The downloading and failed sets are filled only while the Google font phase is
 * DOWNLOADING or ERROR. In every other phase they are empty.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.common.FontCatalog
import com.sysafen.ezteditor.core.engine.GoogleFontDownloadPhase
import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.engine.GoogleFontState
import com.sysafen.ezteditor.core.engine.SystemFontState
import com.sysafen.ezteditor.core.ui.FontPickerCatalogSnapshot

/**
 * Build a [FontPickerCatalogSnapshot] from current font engine state flows.
 */
internal fun buildFontPickerSnapshot(
    system: SystemFontState,
    google: GoogleFontState,
): FontPickerCatalogSnapshot {
    // Cloud entries come from the repository's installed list at call time and pass through
    // FontCatalog.mergeCloud, not from the google argument.
    val cloudEntries = FontCatalog.mergeCloud(GoogleFontRepository.installedFontEntries())
    return FontPickerCatalogSnapshot(
        offlineFonts = FontCatalog.FONTS,
        cloudFonts = cloudEntries,
        deviceFonts = system.fonts,
        scanningDeviceFonts = system.scanning,
        downloadingCloudFonts = if (google.phase == GoogleFontDownloadPhase.DOWNLOADING) google.requested.toSet() else emptySet(),
        failedCloudFonts = if (google.phase == GoogleFontDownloadPhase.ERROR) google.failed.toSet() else emptySet(),
    )
}
