/*
 * Combines system and Google font state, plus the repository's installed cloud fonts, into a
 * single font picker snapshot.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.common.FontCatalog
import com.sysafen.ezteditor.core.engine.GoogleFontDownloadPhase
import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.engine.GoogleFontState
import com.sysafen.ezteditor.core.engine.SystemFontState
import com.sysafen.ezteditor.core.ui.FontPickerCatalogSnapshot

/** Build a [FontPickerCatalogSnapshot] from the current system + Google font state. */
fun buildFontPickerSnapshot(system: SystemFontState, google: GoogleFontState): FontPickerCatalogSnapshot {
    val mergedCatalog = FontCatalog.mergeCloud(GoogleFontRepository.installedFontEntries())
    // Requested names count as downloading only in the DOWNLOADING phase; in any other phase the
    // set is empty.
    val downloading =
        if (google.phase == GoogleFontDownloadPhase.DOWNLOADING) google.requested.toSet() else emptySet()
    // Failed names show only while the phase is ERROR, so they drop out once the phase changes.
    val downloadFailed =
        if (google.phase == GoogleFontDownloadPhase.ERROR) google.failed.toSet() else emptySet()
    return FontPickerCatalogSnapshot(
        offlineFonts = FontCatalog.FONTS,
        cloudFonts = mergedCatalog,
        deviceFonts = system.fonts,
        scanningDeviceFonts = system.scanning,
        downloadingCloudFonts = downloading,
        failedCloudFonts = downloadFailed,
    )
}
