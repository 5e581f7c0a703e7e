/*
 * Connects a font-assist interface to GoogleFontRepository. A family counts as downloadable only
 * when the catalog marks it as a cloud font and has no compatible fallback for it. Installed faces
 * are listed per repository entry. A download passes each reported state to
 * handleFontDownloadState, which either hands the new face paths to the callback through the
 * controller's task queue or maps the failure to an error string. Every path casts the callback to
 * BlockCallback, so any other callback type throws ClassCastException.
 */
package com.sysafen.ezteditor

import android.content.Context
import com.synedor.documentreader.wordoffice.R
import com.sysafen.ezteditor.core.common.FontCatalog
import com.sysafen.ezteditor.core.engine.GoogleFontDownloadPhase
import com.sysafen.ezteditor.core.engine.GoogleFontFailure
import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.engine.GoogleFontState
import fontassist.FontAssistProvider
import fontassist.FontDownloadCallback
import fontassist.InstalledFontFace
import app.editor.BlockCallback

/**
 * Font assist backed by [GoogleFontRepository]; download progress and errors are
 * shown in the callback's assist dialog while that dialog is the active one.
 */
class OfficePdfFontAssistProvider : FontAssistProvider {
    override fun isDownloadable(family: String): Boolean =
        FontCatalog.isCloudFont(family) && FontCatalog.compatibleFallbackFor(family) == null

    override fun installedFaces(): List<InstalledFontFace> =
        GoogleFontRepository.installedFontEntries().flatMap { entry ->
            GoogleFontRepository.installedFacePaths(entry.name).map { path ->
                InstalledFontFace(entry.name, path)
            }
        }

    override fun download(context: Context, family: String, callback: FontDownloadCallback) {
        val blockCallback = callback as BlockCallback
        val activeDialog = blockCallback.owner.fontDialog
        val assistDialog = blockCallback.layout
        // This is an identity check: a dialog that was replaced after the request is left
        // untouched, and the same check guards every later UI update.
        if (activeDialog === assistDialog) {
            assistDialog.showDownloading()
        }
        GoogleFontRepository.downloadWithResult(context, listOf(family)) { state ->
            handleFontDownloadState(family, callback, state)
        }
    }

    companion object {
        internal fun handleFontDownloadState(
            family: String,
            callback: FontDownloadCallback,
            state: GoogleFontState,
        ) {
            // Face paths are read back from disk after the state arrives. A SUCCESS with no files
            // therefore falls through to the error branch, and with failure NONE it shows the
            // unknown-error string.
            val entries = GoogleFontRepository.installedFacePaths(family).map { path ->
                InstalledFontFace(family, path)
            }
            if (state.phase == GoogleFontDownloadPhase.SUCCESS && entries.isNotEmpty()) {
                val blockCallback = callback as BlockCallback
                val controller = blockCallback.owner
                val assistDialog = blockCallback.layout
                // When enqueue returns false the task was not accepted, so the faces never reach
                // the callback and an unknown error is shown instead.
                if (controller.fontDialog === assistDialog &&
                    !controller.taskQueue.enqueue({ blockCallback.onFacesInstalled(entries) }, true)
                ) {
                    assistDialog.showError(R.string.chrome_pdf_font_assist_error_unknown)
                }
                return
            }

            val errRes = when (state.failure) {
                GoogleFontFailure.NOT_ON_GOOGLE_FONTS -> R.string.chrome_pdf_font_assist_error_unavailable
                GoogleFontFailure.PROVIDER_UNAVAILABLE -> R.string.chrome_pdf_font_assist_error_provider
                GoogleFontFailure.SECURITY -> R.string.chrome_pdf_font_assist_error_security
                GoogleFontFailure.STORAGE -> R.string.chrome_pdf_font_assist_error_storage
                GoogleFontFailure.UNKNOWN,
                GoogleFontFailure.NONE,
                -> R.string.chrome_pdf_font_assist_error_unknown
            }
            val blockCallback = callback as BlockCallback
            val activeDialog = blockCallback.owner.fontDialog
            val assistDialog = blockCallback.layout
            if (activeDialog === assistDialog) {
                assistDialog.showError(errRes)
            }
        }
    }
}
