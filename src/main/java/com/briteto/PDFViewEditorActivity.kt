package com.briteto

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.core.content.FileProvider
import androidx.lifecycle.h1_2
import app.ads3.ZensaTorImpl
import ads.BannerAdProviderImpl
import app.pdf.render.AnnotationTool
import com.briteto.interfaces.OnModeChangeListener
import com.synedor.documentreader.wordoffice.R
import com.briteto.pdf.viewer.DocumentActivity
import com.sysafen.ezteditor.core.common.BannerAdProvider
import com.sysafen.ezteditor.core.common.BannerAdProviderOwner
import com.sysafen.ezteditor.core.common.DocumentAnalytics
import com.sysafen.ezteditor.core.common.ZensaTor
import com.sysafen.ezteditor.core.common.ZensaTorOwner
import com.sysafen.ezteditor.pdfengine.PdfEngineLauncher
import documents.DocumentInputUtils
import session.AppSession
import reflow.ReflowUtils
import codec.DocumentIdCodec
import java.io.File

/**
 * Reader host for PDF documents.
 */
class PDFViewEditorActivity : DocumentActivity(), ZensaTorOwner, BannerAdProviderOwner, OnModeChangeListener
{
    companion object { private const val KEY_RETURN_SCREEN = "reader_return_screen" }

    private lateinit var exitCoordinator: h1_2

    private var returnScreen: String = "home"

    private val zensaTor = lazy { ZensaTorImpl(this) }
    private val bannerAdProvider = lazy { BannerAdProviderImpl(this) }

    /**
     * Whether ads should load/show for this user, based on the
     * `Premium`/`RemoveAd` preferences.
     */
    val isAdEnabled: Boolean
        get() {
            val context = applicationContext
            val sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
            sharedPreferences.edit()
            // Ads are off when Premium is 1 or RemoveAd is true, and on otherwise.
            return sharedPreferences.getInt("Premium", 0) != 1 && !sharedPreferences.getBoolean("RemoveAd", false)
        }

    // Providers are built lazily, only on the first request while ads are enabled.
    override fun getZensaTor(): ZensaTor? =
        if (isAdEnabled) zensaTor.value else null
    override fun getBannerAdProvider(): BannerAdProvider? =
        if (isAdEnabled) bannerAdProvider.value else null

    
    override fun onCreate(savedInstanceState: Bundle?) {
        // On recreation the saved screen takes priority over the session's current screen.
        val requestedScreen = savedInstanceState?.getString(KEY_RETURN_SCREEN) ?: AppSession.getInstance().currentScreen()
        DocumentInputUtils.prepareIntent(intent)

        // Pass the host's day/night mode on to the PDF engine
        val hostNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Only an explicit day or night value is forwarded. An undefined night mode leaves the
        // extra unset.
        if (hostNightMode == Configuration.UI_MODE_NIGHT_YES || hostNightMode == Configuration.UI_MODE_NIGHT_NO) {
            intent.putExtra("com.sysafen.ezteditor.pdfengine.extra.HOST_UI_NIGHT_MODE", hostNightMode)
        }

        super.onCreate(savedInstanceState)

        // "pdfviewer", "none" or blank becomes "home", so exiting never targets this reader. For
        // example, "pdfviewer" becomes "home".
        returnScreen = requestedScreen.takeUnless { it.isBlank() || it == "none" || it == "pdfviewer" } ?: "home"
        val entrySource = when {
            // The external-open check runs first, so it wins even when the screen starts with
            // "office_".
            DocumentIdCodec.isExternalIntent(intent) -> "external_handle"
            requestedScreen.startsWith("office_") -> "conversion_result"
            else -> "internal"
        }
        exitCoordinator = h1_2(this, "pdfium", "pdf", returnScreen)
        ReflowUtils.recordScreen("pdfviewer")
        // Analytics are sent only on a fresh start, not when the activity is restored.
        if (savedInstanceState == null) {
            DocumentAnalytics.screenView(
                "pdfviewer",
                "pdfium",
                entrySource,
            )
            DocumentAnalytics.readerOpen(
                "pdfium",
                "pdf",
                entrySource,
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized checks avoid building providers just to destroy them.
        if (zensaTor.isInitialized()) {
            val provider = zensaTor.value
            provider.prefs?.unregisterOnSharedPreferenceChangeListener(provider.prefsListener)
            provider.prefs = null
            provider.releaseAds()
        }
        if (bannerAdProvider.isInitialized()) {
            bannerAdProvider.value.release()
        }
    }

    /**
     * A tool picked on the annotate toolbar (V4AnnotateFragment) becomes the reader's tool. The
     * toolbar reports its button index: copy 0, highlight 1, underline 2, strikethrough 3, ink 4;
     * -1 (the active button tapped again) goes back to viewing. A tool turns annotate mode on.
     */
    override fun onModeChange(mode: Int) {
        val tool = when (mode) {
            0 -> AnnotationTool.CopyText
            1 -> AnnotationTool.Highlight
            2 -> AnnotationTool.Underline
            3 -> AnnotationTool.StrikeOut
            4 -> AnnotationTool.Ink
            else -> AnnotationTool.View
        }
        if (tool != AnnotationTool.View) {
            setAnnotateMode(true)
        }
        setToolMode(tool)
    }

    /**
     * Keeps [bytes] (a PDF that [com.briteto.utils.PDFDownloader] fetched) as a file in the cache
     * and opens it in the reader as a temporary document, so saving it asks where to put it. Each
     * download gets its own file, e.g. cache/downloads/download_1700000000000.pdf.
     */
    fun saveToFileAndDisplay(bytes: ByteArray) {
        val folder = File(cacheDir, "downloads").apply { mkdirs() }
        val file = File(folder, "download_${System.currentTimeMillis()}.pdf")
        file.writeBytes(bytes)
        PdfEngineLauncher.openTemporary(this, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
    }

    override fun handleCustomBack(): Boolean {
        // Back is always reported as handled. finish() is handed to exitCoordinator rather than
        // called here.
        exitCoordinator.s { finish() }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // This keeps the normalized return screen across recreation.
        outState.putString(KEY_RETURN_SCREEN, returnScreen)
        super.onSaveInstanceState(outState)
    }
}
