/*
 * Drives on-demand installation of a Play Feature Delivery module and reports its progress to a
 * DynamicDeliveryCallback. resumeOrStartDownload either reattaches to a cached session or starts a
 * new install. In both paths one shared listener feeds every SplitInstallSessionState into
 * handleInstallState, which caches it, filters it by mySessionId and maps its status to callback
 * calls. Failures from the start request and from FAILED states both go through
 * handleInstallFailure, which logs a tracking event and turns the error code into a user message.
 * fetchModuleSizeOnly works on its own: it starts an install only to read the download size, then
 * cancels it. Callers should call unregisterListener when done so the shared listener is released.
 */
package com.synedor.documentreader.wordoffice.dynamic

import android.content.Context
import android.os.Bundle
import com.synedor.documentreader.wordoffice.common.App
import com.google.android.play.core.splitinstall.SplitInstallException
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus

class DynamicModuleManager(
    context: Context,
    private val callback: DynamicDeliveryCallback,
) {
    /**
     * Created from the passed context; every query, install, cancel and listener call in this
     * class goes through this one instance.
     */
    private val splitInstallManager: SplitInstallManager = SplitInstallManagerFactory.create(context)
    /**
     * Holds at most one listener; registerListener replaces it and unregisterListener clears it,
     * so repeated starts do not stack listeners.
     */
    private var listener: SplitInstallStateUpdatedListener? = null
    /**
     * Zero means the session id is not known yet, and while it is zero handleInstallState accepts
     * updates from any session.
     */
    private var mySessionId: Int = 0

    // QUAN TRỌNG: Cache session state để check xem có download đang chạy không
    private var cachedActiveSession: SplitInstallSessionState? = null

    companion object {
        const val LIBREOFFICE_MODULE = "libreoffice"
    }

    /**
     * Get current active session if any
     * Dùng để check xem có download đang chạy không
     */
    fun getActiveSessionState(): SplitInstallSessionState? {
        // Returns the last state seen by handleInstallState rather than a fresh query; it is null
        // before any update and after INSTALLED, FAILED or CANCELED.
        return cachedActiveSession
    }

    /**
     * Gets the download size without keeping the install: it starts a real install request, and a
     * temporary listener cancels that session as soon as a positive byte total appears, then hands
     * the total to onSizeFetched. Nothing is reported if the module is already installed, user
     * confirmation is required, or the install fails or is canceled.
     */
    fun fetchModuleSizeOnly(moduleName: String, onSizeFetched: (sizeBytes: Long) -> Unit) {
        // Kiểm tra nếu module đã cài rồi thì không cần fetch size
        if (isModuleInstalled(moduleName)) return

        // Flags captured by the listener make the cancel, the size callback and the unregister
        // each happen at most once, even when several updates arrive.
        var hasCanceled = false
        var listenerUnregistered = false
        var tempSessionId = 0

        val tempListener = object : SplitInstallStateUpdatedListener {
            override fun onStateUpdate(state: SplitInstallSessionState) {
                try {
                    if (tempSessionId == 0 || state.sessionId() != tempSessionId) return
                    when (state.status()) {
                        SplitInstallSessionStatus.PENDING,
                        SplitInstallSessionStatus.DOWNLOADING -> {
                            // A PENDING state may still report zero bytes, so the size is only
                            // taken once the total is positive.
                            val totalByte = state.totalBytesToDownload()
                            if (totalByte > 0 && !hasCanceled) {
                                hasCanceled = true
                                // Huỷ ngay sau khi có size
                                splitInstallManager.cancelInstall(state.sessionId())
                                if (!listenerUnregistered) {
                                    listenerUnregistered = true
                                    splitInstallManager.unregisterListener(this)
                                }
                                onSizeFetched(totalByte)
                            }
                        }

                        // When a download needs user confirmation, the session is canceled and no
                        // size is reported.
                        SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION -> {
                            if (!hasCanceled) {
                                hasCanceled = true
                                splitInstallManager.cancelInstall(state.sessionId())
                            }
                            if (!listenerUnregistered) {
                                listenerUnregistered = true
                                splitInstallManager.unregisterListener(this)
                            }
                        }

                        SplitInstallSessionStatus.FAILED,
                        SplitInstallSessionStatus.CANCELED -> {
                            if (!listenerUnregistered) {
                                listenerUnregistered = true
                                splitInstallManager.unregisterListener(this)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception raised while handling an update is logged, and the listener is
                    // still removed so it does not stay registered.
                    LibreOfficeProxy.logD("DEVXXXX =>>>>> fetchModuleSizeOnly error: ${e.message}")
                    if (!listenerUnregistered) {
                        listenerUnregistered = true
                        try {
                            splitInstallManager.unregisterListener(this)
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
        }

        // Registered before the request starts so that no early state update is missed.
        splitInstallManager.registerListener(tempListener)

        val request = SplitInstallRequest.newBuilder()
            .addModule(moduleName)
            .build()

        // Only the start result is logged here; the size arrives through the listener.
        splitInstallManager.startInstall(request)
            .addOnSuccessListener { sessionId ->
                tempSessionId = sessionId
                LibreOfficeProxy.logD("DEVXXXX =>>>>> Install started with sessionId: $sessionId")
            }
            .addOnFailureListener { exception ->
                if (!listenerUnregistered) {
                    // If the request cannot start, no state updates follow, so the temporary
                    // listener is removed here.
                    try {
                        splitInstallManager.unregisterListener(tempListener)
                    } catch (ignored: Exception) {
                    }
                }
            }
    }

    /**
     * Reports success at once when the module is already present; otherwise it attaches to the
     * cached session if there is one, or else starts a fresh install. Progress and results arrive
     * through callback.
     */
    fun resumeOrStartDownload(moduleName: String) {
        // Check if already installed
        if (isModuleInstalled(moduleName)) {
            callback.onInstallSuccess()
            return
        }

        // Check cached session first
        val activeSession = getActiveSessionState()
        // Adopting the cached session's id keeps handleInstallState filtering to that session, and
        // its state is replayed at once so the caller sees current progress without waiting for
        // the next update.
        if (activeSession != null) {
            // Attach to existing session
            mySessionId = activeSession.sessionId()
            registerListenerAndHandleState(activeSession)
            return
        }

        // No active session, start new download
        startNewDownload(moduleName)
    }

    private fun registerListenerAndHandleState(state: SplitInstallSessionState) {
        registerListener()
        handleInstallState(state)
    }

    private fun startNewDownload(moduleName: String) {
        val request = SplitInstallRequest.newBuilder()
            .addModule(moduleName)
            .build()

        // Registered before startInstall; until the success callback sets mySessionId, updates
        // from any session pass the filter.
        registerListener()

        splitInstallManager.startInstall(request)
            .addOnSuccessListener { sessionId ->
                mySessionId = sessionId
            }
            .addOnFailureListener { exception ->
                unregisterListener()
                // Play Core failures carry an error code that is mapped to a message; any other
                // exception reports its raw message.
                if (exception is SplitInstallException) {
                    handleInstallFailure(exception.errorCode)
                } else {
                    callback.onFailed("Failed to start download: ${exception.message}")
                }
            }
    }

    private fun registerListener() {
        // Removing the previous listener first keeps only one active registration.
        listener?.let { splitInstallManager.unregisterListener(it) }

        listener = SplitInstallStateUpdatedListener { state ->
            handleInstallState(state)
        }

        splitInstallManager.registerListener(listener!!)
    }

    /**
     * The state is cached before the session filter, so cachedActiveSession holds the latest
     * update the listener saw, even from another session.
     */
    private fun handleInstallState(state: SplitInstallSessionState) {
        // Cache the state for future checks
        cachedActiveSession = state

        if (mySessionId != 0 && state.sessionId() != mySessionId) return

        // Statuses not matched below only update the cache and trigger no callback.
        when (state.status()) {
            SplitInstallSessionStatus.DOWNLOADING -> {
                val totalBytes = state.totalBytesToDownload()
                val downloadedBytes = state.bytesDownloaded()
                // Example: 5,000,000 of 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25.
                // Multiplying before dividing in Long keeps whole percentages, and a zero total
                // yields 0 instead of dividing by zero.
                val progress = if (totalBytes > 0) {
                    ((downloadedBytes * 100) / totalBytes).toInt()
                } else 0
                callback.onDownloading(progress, downloadedBytes, totalBytes)
            }

            SplitInstallSessionStatus.INSTALLED -> {
                // Clearing the cache on terminal states makes the next resumeOrStartDownload start
                // a new install instead of attaching to a finished session.
                cachedActiveSession = null
                callback.onInstallSuccess()
            }

            // DOWNLOADED is reported on its own; success is only signaled once INSTALLED arrives.
            SplitInstallSessionStatus.DOWNLOADED -> {
                callback.onDownloadCompleted()
            }

            SplitInstallSessionStatus.FAILED -> {
                cachedActiveSession = null
                handleInstallFailure(state.errorCode())
            }

            SplitInstallSessionStatus.CANCELED -> {
                cachedActiveSession = null
                callback.onCanceled("Installation cancelled by user or system")
            }
        }
    }

    /**
     * Records a tracking event holding the raw code and a short type label, then passes a readable
     * message to the callback. For example, NETWORK_ERROR yields type network_error, and an
     * unlisted code falls to unknown_error with the code embedded in the message.
     */
    private fun handleInstallFailure(errorCode: Int) {
        val errorBundle = Bundle()
        errorBundle.putInt("error_code", errorCode)

        val (errorType, errorMessage) = when (errorCode) {
            SplitInstallErrorCode.ACTIVE_SESSIONS_LIMIT_EXCEEDED ->
                "sessions_limit" to "Too many active downloads. Please wait and try again."

            SplitInstallErrorCode.MODULE_UNAVAILABLE ->
                "module_unavailable" to "Module unavailable. Please try again later."

            SplitInstallErrorCode.INVALID_REQUEST ->
                "invalid_request" to "Invalid download request."

            SplitInstallErrorCode.API_NOT_AVAILABLE ->
                "api_not_available" to "Download feature not available on this device."

            SplitInstallErrorCode.ACCESS_DENIED ->
                "access_denied" to "Access denied. Please check app permissions."

            SplitInstallErrorCode.NETWORK_ERROR ->
                "network_error" to "No internet connection. Please check your network and try again."

            SplitInstallErrorCode.INCOMPATIBLE_WITH_EXISTING_SESSION ->
                "incompatible_session" to "Another download is in progress. Please wait."

            SplitInstallErrorCode.SERVICE_DIED ->
                "service_died" to "Download service stopped. Please try again."

            SplitInstallErrorCode.INSUFFICIENT_STORAGE ->
                "insufficient_storage" to "Insufficient storage space. Please free up space and try again."

            SplitInstallErrorCode.PLAY_STORE_NOT_FOUND ->
                "play_store_not_found" to "Google Play Store not found. Please install Play Store."

            else -> "unknown_error" to "Download failed (Error code: $errorCode). Please try again."
        }

        errorBundle.putString("error_type", errorType)
        App.trackingEvent("dynamic_install_failed", errorBundle)

        callback.onFailed(errorMessage)
    }

    fun isModuleInstalled(moduleName: String): Boolean {
        // True only when Play lists the module among those installed for this app.
        return splitInstallManager.installedModules.contains(moduleName)
    }

    /**
     * Does nothing if no listener is held; clearing the field lets the next registerListener start
     * fresh.
     */
    fun unregisterListener() {
        listener?.let { splitInstallManager.unregisterListener(it) }
        listener = null
    }
}
