/*
 * Immutable snapshot of font installation and download progress: installed names, the current
 * phase, the requested fonts, the font in progress, a completed count, the installed and failed
 * fonts, and revision counters.
 */
package com.sysafen.ezteditor.core.engine

data class GoogleFontState(
    val initialized: Boolean = false,
    val installedNames: Set<String> = emptySet(),
    val phase: GoogleFontDownloadPhase = GoogleFontDownloadPhase.IDLE,
    val requested: List<String> = emptyList(),
    val current: String? = null,
    val completed: Int = 0,
    val installed: List<String> = emptyList(),
    val failed: List<String> = emptyList(),
    val failure: GoogleFontFailure = GoogleFontFailure.NONE,
    val activationRevision: Long = 0,
    val requestId: Long = 0,
)
