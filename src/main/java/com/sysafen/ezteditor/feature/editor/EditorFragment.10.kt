package com.sysafen.ezteditor.feature.editor

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.sysafen.ezteditor.core.ui.FindReplaceBar
import com.sysafen.ezteditor.feature.smartactions.SmartActionId
import com.sysafen.ezteditor.feature.smartactions.SmartActionOutput
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHintView
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHost
import com.sysafen.ezteditor.feature.smartactions.SmartActionsNavigator
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentContext
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentSnapshot
import com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewSession
import java.text.NumberFormat
import kotlinx.coroutines.launch

class EditorFragment : Fragment(), DocumentView.Listener, RibbonView.Listener, SmartActionsHost {

    companion object {
        private const val ARG_URI = "arg_uri"
        private const val ARG_DEMO = "arg_demo"
        private const val ARG_AUTOSAVE = "arg_autosave"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_NEW_EXT = "arg_new_ext"
        private const val ARG_REQUIRE_SAVE_AS = "arg_require_save_as"

        fun newInstance(
            uri: Uri? = null,
            demo: Boolean = false,
            autosaveToken: String? = null,
            pendingTitle: String? = null,
            newExt: String? = null,
            requireSaveAs: Boolean = false,
        ): EditorFragment = EditorFragment().apply {
            // Values are kept in the arguments bundle so they survive fragment recreation; a null
            // uri is stored as a null string.
            arguments = Bundle().apply {
                putString(ARG_URI, uri?.toString())
                putBoolean(ARG_DEMO, demo)
                putString(ARG_AUTOSAVE, autosaveToken)
                putString(ARG_TITLE, pendingTitle)
                putString(ARG_NEW_EXT, newExt)
                putBoolean(ARG_REQUIRE_SAVE_AS, requireSaveAs)
            }
        }
    }

    private lateinit var readAloudController: ReadAloudController
    private var readAloudActive = false
    private var readAloudLoading = false
    private var readAloudRequest = 0
    private lateinit var smartHint: SmartActionsHintView
    private var smartHintEligible = false
    private lateinit var findBar: FindReplaceBar
    /**
     * Uses the default locale's digit grouping, e.g. 12345 shows as "12,345" in a US locale.
     */
    private val nf = NumberFormat.getIntegerInstance()

    override fun onWordCount() {
        // With no metadata available, no sheet is shown.
        val m = viewModel.metaNow() ?: return
        val ctx = requireContext()
        val items = listOf(
            SheetMenuItem(null, titleText = "${nf.format(m.words)} ${getString(R.string.ed_wc_words)}",
                subtitle = getString(R.string.ed_wc_words)),
            SheetMenuItem(null, titleText = "${nf.format(m.chars)} ${getString(R.string.ed_wc_chars)}",
                subtitle = getString(R.string.ed_wc_chars_ws)),
            SheetMenuItem(null, titleText = "${nf.format(m.charsNS)} ${getString(R.string.ed_wc_chars)}",
                subtitle = getString(R.string.ed_wc_chars_ns)),
        )
        EditorSheets.menu(ctx, getString(R.string.ed_word_count), items)
    }

    override fun onZoomGesture(factor: Float) { viewModel.setZoom(factor) }

    /**
     * Percent becomes a scale factor, e.g. 150 gives 1.5f.
     */
    override fun onZoomPercent(percent: Int) { viewModel.setZoom(percent / 100f) }

    override fun requestTile(docX: Float, docY: Float, docW: Float, docH: Float,
                             targetPx: Float, bmp: Bitmap, onPublished: Runnable) {
        viewModel.renderTile(docX, docY, docW, docH, targetPx, bmp, onPublished)
    }

    override suspend fun smartDocumentSnapshot(action: SmartActionId): SmartDocumentSnapshot =
        viewModel.smartDocumentSnapshot(action)

    override suspend fun smartDocumentContext(): SmartDocumentContext = viewModel.smartDocumentContext()

    override fun saveCurrentDocument() {
        viewModel.saveCurrent()
    }

    override fun startSpellcheckReview(session: SpellcheckReviewSession) {
        // Read-aloud is stopped and an open find bar is closed before the proofreading review
        // starts.
        stopReadAloud()
        if (findBar.isOpen) findBar.close()
        viewModel.startProofreadReview(session)
    }

    /**
     * If the host activity is not a SmartActionsNavigator, nothing happens.
     */
    override fun shareSmartActionOutput(output: SmartActionOutput) {
        (activity as? SmartActionsNavigator)?.shareSmartActionOutput(output)
    }

    override fun openSmartActionOutput(output: SmartActionOutput) {
        (activity as? SmartActionsNavigator)?.openSmartActionOutput(output)
    }

    override fun textBeforeCursor(maxChars: Int): CharSequence = viewModel.textBefore(maxChars)

    override fun textAfterCursor(maxChars: Int): CharSequence = viewModel.textAfter(maxChars)

    override fun startReadAloud() {
        if (!hasLiveView()) return
        // While reading is active, this call pauses or resumes it instead of starting again.
        if (readAloudActive) {
            readAloudController.togglePause()
            return
        }
        // A read already being prepared is not started a second time; the flag stays set until
        // something else clears it.
        if (readAloudLoading) return
        readAloudLoading = true
        // The id travels with every step, so readAloudStep can tell which start request a step
        // came from.
        val requestId = ++readAloudRequest
        smartHintEligible = false
        smartHint.visibility = View.GONE
        // Collection runs in the view's lifecycle scope, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            SmartActions.readSelectionOrPageAware(this@EditorFragment)
                .collect { step -> readAloudStep(requestId, step) }
        }
    }

    override fun openDocumentTools() {
        openSmartActions(expanded = true)
    }

}
