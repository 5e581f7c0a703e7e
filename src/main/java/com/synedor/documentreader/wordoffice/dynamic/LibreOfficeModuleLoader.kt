/*
 * Shows a module download dialog when the LibreOffice module is missing, and calls onModuleReady
 * right away when it is installed. The DynamicModuleManager here is used only for the installed
 * check, so its callback discards every event. The dialog fragment reports the outcome through its
 * own listener, and cleanup dismisses it.
 */
package com.synedor.documentreader.wordoffice.dynamic

import androidx.fragment.app.FragmentActivity

class LibreOfficeModuleLoader(
    private val activity: FragmentActivity,
    private val onModuleReady: () -> Unit
) {

    /**
     * Created on first use; NoOpCallback is passed because only isModuleInstalled is called on
     * this instance.
     */
    private val dynamicModuleManager: DynamicModuleManager by lazy {
        DynamicModuleManager(activity, NoOpCallback)
    }

    private var dialogFragment: DownloadModuleDialogFragment? = null

    fun checkAndLoadModule() {
        if (dynamicModuleManager.isModuleInstalled(DynamicModuleManager.Companion.LIBREOFFICE_MODULE)) {
            onModuleReady()
            return
        }

        // Module chưa cài → show dialog
        showDownloadDialog()
    }

    private fun showDownloadDialog() {
        try {
            // An earlier dialog is dismissed first so that a repeated call does not leave it open.
            dialogFragment?.dismissAllowingStateLoss()
        } catch (ignored: Exception) {
        }

        dialogFragment = DownloadModuleDialogFragment.newInstance()
        dialogFragment?.setOnDownloadCompleteListener(object : DownloadModuleDialogFragment.OnDownloadCompleteListener {
            override fun onModuleReady() {
                this@LibreOfficeModuleLoader.onModuleReady()
            }

            // Cancelling also invokes onModuleReady, so the caller receives the same signal
            // whether the download finished or was cancelled.
            override fun onCancelled() {
                this@LibreOfficeModuleLoader.onModuleReady()
            }
        })

        // A finishing or destroyed activity cannot show the fragment, so the listener is attached
        // but nothing is shown.
        if (activity.isFinishing || activity.isDestroyed) return

        try {
            dialogFragment?.let {
                activity.supportFragmentManager.beginTransaction()
                    .add(it, "DownloadModuleDialog")
                    .commitAllowingStateLoss()
            }
        } catch (ignored: Exception) {
        }
    }

    fun cleanup() {
        try {
            dialogFragment?.dismissAllowingStateLoss()
        } catch (ignored: Exception) {
        }
        // Dropping the reference lets a later showDownloadDialog start without a stale dialog.
        dialogFragment = null
    }

    object NoOpCallback : DynamicDeliveryCallback {
        override fun onDownloading(progress: Int, downloadedBytes: Long, totalBytes: Long) {}
        override fun onDownloadCompleted() {}
        override fun onInstallSuccess() {}
        override fun onFailed(errorMessage: String) {}
        override fun onCanceled(reason: String) {}
    }
}
