/*
 * Builds the font picker's catalog snapshot from the current system and cloud font states. Offline
 * and device fonts pass through. The download and failure sets are filtered by the cloud state's
 * phase, so stale entries from another phase are not shown.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.common.FontCatalog
import com.sysafen.ezteditor.core.engine.GoogleFontDownloadPhase
import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.engine.GoogleFontState
import com.sysafen.ezteditor.core.engine.SystemFontState
import com.sysafen.ezteditor.core.ui.FontPickerCatalogSnapshot

internal class FontPickerSnapshotCombiner {

    /**
     * cloudFonts is read from the repository's installed entries at call time, not from
     * googleState, so equal states can still give different snapshots.
     */
    fun combine(
        systemState: SystemFontState,
        googleState: GoogleFontState,
    ): FontPickerCatalogSnapshot = FontPickerCatalogSnapshot(
        offlineFonts = FontCatalog.FONTS,
        cloudFonts = FontCatalog.mergeCloud(GoogleFontRepository.installedFontEntries()),
        deviceFonts = systemState.fonts,
        scanningDeviceFonts = systemState.scanning,
        downloadingCloudFonts = if (googleState.phase == GoogleFontDownloadPhase.DOWNLOADING) {
            googleState.requested.toSet()
        } else {
            emptySet()
        },
        failedCloudFonts = if (googleState.phase == GoogleFontDownloadPhase.ERROR) {
            googleState.failed.toSet()
        } else {
            emptySet()
        },
    )
}
