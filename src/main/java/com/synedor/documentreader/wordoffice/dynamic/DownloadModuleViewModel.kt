/*
 * Drives the on-demand module download screen by turning Play Core progress, received through a
 * DynamicDeliveryCallback handed to DynamicModuleManager, into DownloadState values on
 * downloadState. checkModuleStatus should run first, because it creates the manager that
 * startDownload needs; fetchModuleSize also creates it if absent. The module size in MB and
 * whether a download was attempted are kept in the PREF_NAME preferences across launches. Callback
 * methods use postValue, which can be called from any thread, while the public methods assign
 * value directly and so expect the main thread. onCleared unregisters the manager's listener.
 */
package com.synedor.documentreader.wordoffice.dynamic

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.common.Prefs
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus

/**
 * ViewModel for the Download Module screen.
 * Manages the dynamic module download state and exposes it as LiveData.
 */
class DownloadModuleViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * Preferences file read and written by all three public methods; both keys below live in
         * it.
         */
        const val PREF_NAME = "libreoffice_module_prefs"
        const val KEY_MODULE_SIZE_MB = "module_size_mb"
        const val KEY_DOWNLOAD_ATTEMPTED = "download_attempted"
    }

    /**
     * Starts as Idle until checkModuleStatus resolves a real state; only this class writes it,
     * observers get the read-only downloadState.
     */
    private val _downloadState = MutableLiveData<DownloadState>(DownloadState.Idle)
    val downloadState: LiveData<DownloadState> = _downloadState

    /**
     * Created with the first Context passed to checkModuleStatus or fetchModuleSize and reused
     * afterwards; null until then.
     */
    private var dynamicModuleManager: DynamicModuleManager? = null
    /**
     * Whole-MB size as text for AwaitingConfirmation; replaced by the cached pref, a fetched size,
     * or the live total reported during download.
     */
    private var totalSizeMB: String = "100"
    private var downloadAttempted = false

    private val downloadCallback = object : DynamicDeliveryCallback {
        @SuppressLint("DefaultLocale")
        override fun onDownloading(progress: Int, downloadedBytes: Long, totalBytes: Long) {
            // Binary MB conversion, e.g. 52428800 bytes gives 50.0.
            val downloadedMB = downloadedBytes / (1024.0 * 1024.0)
            val totalMB = totalBytes / (1024.0 * 1024.0)
            // Only a positive total replaces the stored size, so an early callback with a zero
            // total does not show "0".
            if (totalBytes > 0) totalSizeMB = "%.0f".format(totalMB)
            // A progress of 100 means all bytes have arrived, so the UI moves to Installing
            // instead of a full progress bar.
            if (progress >= 100) {
                // Download byte-complete, Play Store is now installing
                _downloadState.postValue(DownloadState.Installing)
            } else {
                // Downloaded MB keeps one decimal and total none: 12582912 of 52428800 bytes at 24
                // percent shows "12.0" of "50".
                _downloadState.postValue(
                    DownloadState.Downloading(
                        progress = progress,
                        downloadedMB = "%.1f".format(downloadedMB),
                        totalMB = "%.0f".format(totalMB)
                    )
                )
            }
        }

        override fun onDownloadCompleted() {
            App.trackingEvent("dynamic_download_complete")
            _downloadState.postValue(DownloadState.Installing)
        }

        override fun onInstallSuccess() {
            App.trackingEvent("dynamic_install_success")
            // Runs before Installed is posted, so the ad settings are written before observers
            // react to the new state.
            setupLibreOfficeAdsConfig()
            _downloadState.postValue(DownloadState.Installed)
        }

        override fun onFailed(errorMessage: String) {
            // Messages mentioning a missing Play Store or an unavailable API make the failure
            // non-retryable; any other message leaves canRetry true.
            val canRetry = !errorMessage.contains("Play Store not found") &&
                    !errorMessage.contains("API not available")
            _downloadState.postValue(DownloadState.Failed(errorMessage, canRetry))
        }

        override fun onCanceled(reason: String) {
            App.trackingEvent("dynamic_install_canceled")
            // Cancellation is shown as a retryable Failed rather than the Cancelled state, so the
            // UI offers another attempt.
            _downloadState.postValue(DownloadState.Failed(reason, true))
        }
    }

    /**
     * Called on open to resolve the current module state and resume any in-progress download.
     *
     * State resolution order:
     * 1. Module installed   → AlreadyInstalled
     * 2. Active Play session → Pending / Downloading / Installing
     * 3. Otherwise          → AwaitingConfirmation
     *    (user must tap "Download" after reviewing the size — explicit consent)
     */
    fun checkModuleStatus(context: Context) {
        // Built once; later calls reuse the same manager and callback.
        if (dynamicModuleManager == null) {
            dynamicModuleManager = DynamicModuleManager(context, downloadCallback)
        }

        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // Restores the flag saved by startDownload in an earlier launch.
        downloadAttempted = prefs.getBoolean(KEY_DOWNLOAD_ATTEMPTED, false)

        // Only a previously fetched size replaces the in-memory default; the 200 fallback is not
        // reached because the key is known to exist.
        if (prefs.contains(KEY_MODULE_SIZE_MB)) {
            totalSizeMB = prefs.getInt(KEY_MODULE_SIZE_MB, 200).toString()
        }

        // Checked first so an installed module never reaches the session or consent path.
        val installed = dynamicModuleManager?.isModuleInstalled("libreoffice") == true
        if (installed) {
            _downloadState.value = DownloadState.AlreadyInstalled
            return
        }

        // Resume any active Play session
        val activeSession = dynamicModuleManager?.getActiveSessionState()
        // A non-null session means a Play download is already under way, for example one started
        // before the screen was reopened.
        if (activeSession != null) {
            resumeActiveSession(activeSession)
        } else {
            // Not installed, no active session → wait for explicit user consent to download
            _downloadState.value = DownloadState.AwaitingConfirmation(totalSizeMB)
        }
    }

    /**
     * Maps an active Play Core session state to the corresponding [DownloadState].
     * Called only when a session is known to be in progress.
     */
    private fun resumeActiveSession(state: SplitInstallSessionState) {
        when (state.status()) {
            SplitInstallSessionStatus.DOWNLOADING -> {
                val total = state.totalBytesToDownload()
                val downloaded = state.bytesDownloaded()
                // Integer percentage from bytes: 30 of 120 gives 25; a zero total reports 0
                // instead of dividing by zero.
                val progress = if (total > 0) ((downloaded * 100) / total).toInt() else 0
                val downloadedMB = downloaded / (1024.0 * 1024.0)
                val totalMB = total / (1024.0 * 1024.0)
                _downloadState.value = DownloadState.Downloading(
                    progress = progress,
                    downloadedMB = "%.1f".format(downloadedMB),
                    totalMB = "%.0f".format(totalMB)
                )
            }
            SplitInstallSessionStatus.PENDING -> {
                _downloadState.value = DownloadState.Pending
            }
            // Bytes finished but not yet installed is shown the same as installing.
            SplitInstallSessionStatus.DOWNLOADED,
            SplitInstallSessionStatus.INSTALLING -> {
                _downloadState.value = DownloadState.Installing
            }
            else -> {
                // Unknown status — fall back to awaiting confirmation so the user
                // can explicitly trigger a fresh download attempt.
                _downloadState.value = DownloadState.AwaitingConfirmation(totalSizeMB)
                return
            }
        }
        // Called after every branch except the fallback, so the manager is asked to resume or
        // start the module download only for an active download or install state.
        dynamicModuleManager?.resumeOrStartDownload("libreoffice")
    }

    /**
     * Fetches the module size via a size-only request (no download, no install prompt).
     * Only runs when the size has never been cached — the result is written back to SharedPreferences,
     * so subsequent calls skip this entirely.
     */
    fun fetchModuleSize(context: Context) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // A cached size skips the request entirely, however old it is.
        if (prefs.contains(KEY_MODULE_SIZE_MB)) return  // Already cached, skip API call
        if (dynamicModuleManager == null) {
            dynamicModuleManager = DynamicModuleManager(context, downloadCallback)
        }
        // No size is needed once the module is on the device.
        if (dynamicModuleManager?.isModuleInstalled("libreoffice") == true) return
        // The size is truncated to whole MB, e.g. 99.8 MB is stored as 99; pref and field are both
        // updated so the next AwaitingConfirmation shows it.
        dynamicModuleManager?.fetchModuleSizeOnly("libreoffice") { sizeBytes ->
            val sizeMB = (sizeBytes / (1024.0 * 1024.0)).toInt()
            prefs.edit { putInt(KEY_MODULE_SIZE_MB, sizeMB) }
            totalSizeMB = sizeMB.toString()
        }
    }

    /**
     * Called only when the user explicitly taps the "Download" button.
     * Sets KEY_DOWNLOAD_ATTEMPTED.
     */
    fun startDownload(context: Context) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // Persisted before the request starts, so the flag stays true even if the download then
        // fails.
        prefs.edit { putBoolean(KEY_DOWNLOAD_ATTEMPTED, true) }
        downloadAttempted = true

        // Pending is shown at once, before any callback arrives.
        _downloadState.value = DownloadState.Pending
        val manager = dynamicModuleManager
        // The manager exists only if checkModuleStatus or fetchModuleSize ran earlier; otherwise a
        // retryable Failed replaces Pending.
        if (manager != null) {
            manager.resumeOrStartDownload("libreoffice")
        } else {
            _downloadState.value = DownloadState.Failed("Module manager not initialized", true)
        }
    }

    private fun setupLibreOfficeAdsConfig() {
        // Wrapped so any exception is only logged and onInstallSuccess still posts Installed
        // afterwards.
        try {
            val app = getApplication<Application>()
            LibreOfficeProxy.setIDAdsBanner(app, "ca-app-pub-0000000000000000/0000000000")

            val prefs = Prefs(app)
            // Ads in the module are turned off only when the premium pref equals 1.
            val isPremium = prefs.premium == 1
            LibreOfficeProxy.setStateShowAds(app, !isPremium)

        } catch (e: Exception) {
            LibreOfficeProxy.logD("DEVXXXX =>>>>> setupLibreOfficeAdsConfig failed: ${e.message}")
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Detaches the manager's listener so no callbacks reach this ViewModel after it is
        // cleared.
        dynamicModuleManager?.unregisterListener()
    }
}
