package com.sysafen.ezteditor.core.engine

/** Where a Google Fonts download request stands: nothing asked, running, done, or failed. */
enum class GoogleFontDownloadPhase {
    IDLE,
    DOWNLOADING,
    SUCCESS,
    ERROR,
}
