package com.synedor.documentreader.wordoffice.dynamic

/**
 * Sealed class representing every possible state of the module download flow.
 */
sealed class DownloadState {
    /** Initial state before any action */
    object Idle : DownloadState()

    /**
     * Module not installed and no download started yet.
     * UI should show a consent prompt with the estimated download size.
     */
    data class AwaitingConfirmation(val downloadSizeMB: String) : DownloadState()

    /** Request accepted, waiting for download to be queued */
    object Pending : DownloadState()

    /** Download in progress */
    data class Downloading(
        val progress: Int,
        val downloadedMB: String,
        val totalMB: String
    ) : DownloadState()

    /** Download complete, Play Store is installing */
    object Installing : DownloadState()

    /** Module installed and ready to use */
    object Installed : DownloadState()

    /** Module was already installed when the status was checked */
    object AlreadyInstalled : DownloadState()

    /** Download or install failed */
    data class Failed(val errorMessage: String, val canRetry: Boolean = true) : DownloadState()

    /** Download was cancelled */
    object Cancelled : DownloadState()
}
