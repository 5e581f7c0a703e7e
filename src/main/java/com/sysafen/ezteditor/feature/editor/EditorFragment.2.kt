package com.sysafen.ezteditor.feature.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.viewModels;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.lifecycleScope;
import com.sysafen.ezteditor.core.common.BannerAdProvider;
import com.sysafen.ezteditor.core.common.BannerAdProviderOwner;
import com.sysafen.ezteditor.core.common.DocumentAnalytics;
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge;
import com.sysafen.ezteditor.core.common.FontEntry;
import com.sysafen.ezteditor.core.common.ZensaTor;
import com.sysafen.ezteditor.core.common.ZensaTorOwner;
import com.sysafen.ezteditor.core.engine.GoogleFontFailure;
import com.sysafen.ezteditor.core.engine.GoogleFontRepository;
import com.sysafen.ezteditor.core.engine.PageSetup;
import com.sysafen.ezteditor.core.ui.DocumentPasswordDialog;
import com.sysafen.ezteditor.core.ui.NativeAdSlotView;
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHost;
import kotlinx.coroutines.launch;

class EditorFragment : Fragment(), DocumentView.Listener, RibbonView.Listener, SmartActionsHost {

    private val viewModel: EditorViewModel by viewModels()

    private lateinit var docView: DocumentView
    private lateinit var ribbon: RibbonView
    private lateinit var selbar: SelectionBar
    private lateinit var pill: TextView
    private lateinit var nativeAdSlot: NativeAdSlotView
    private var nativeAdEligible: Boolean = false
    private var nativeAdRequested: Boolean = false

    /**
     * Enabled from creation, so every back press goes through handleBack until leaveEditor
     * disables it.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBack()
        }
    }

    private lateinit var createDocxLauncher: ActivityResultLauncher<String>
    private lateinit var createOdtLauncher: ActivityResultLauncher<String>
    private lateinit var createHwpxLauncher: ActivityResultLauncher<String>
    private lateinit var createTxtLauncher: ActivityResultLauncher<String>

    /**
     * An owner activity takes precedence. The application context is only a fallback, and the
     * result is null when neither owns a provider.
     */
    private fun findBannerAdProvider(): BannerAdProvider? =
        (activity as? BannerAdProviderOwner)?.bannerAdProvider
            ?: (context?.applicationContext as? BannerAdProviderOwner)?.bannerAdProvider

    private fun findZensaTor(): ZensaTor? =
        (activity as? ZensaTorOwner)?.zensaTor
            ?: (context?.applicationContext as? ZensaTorOwner)?.zensaTor

    private fun fitCurrentPageWidth() {
        viewModel.fitWidth()
        docView.post {
            // curPage is 1-based and centerPageHorizontally takes a 0-based index, so page 1 is
            // index 0. Centering is posted so it runs after the fitWidth call above.
            docView.centerPageHorizontally(viewModel.uiState.value.curPage - 1)
        }
    }

    private fun fontFailureMessage(failure: GoogleFontFailure): String {
        val messageRes = when (failure) {
            GoogleFontFailure.NOT_ON_GOOGLE_FONTS -> com.sysafen.ezteditor.core.ui.R.string.missing_font_not_available
            GoogleFontFailure.PROVIDER_UNAVAILABLE -> com.sysafen.ezteditor.core.ui.R.string.missing_font_provider_unavailable
            GoogleFontFailure.SECURITY -> com.sysafen.ezteditor.core.ui.R.string.missing_font_security_error
            GoogleFontFailure.STORAGE -> com.sysafen.ezteditor.core.ui.R.string.missing_font_storage_error
            else -> com.sysafen.ezteditor.core.ui.R.string.missing_font_unknown_error
        }
        return getString(messageRes)
    }

    private fun renderChartPreview(json: String, bmp: Bitmap, done: (Bitmap?) -> Unit) =
        viewModel.renderChartPreview(json, bmp, done)

    // ===== UiEvent =====

    private fun handleEvent(event: UiEvent) {
        when (event) {
            is UiEvent.Toast -> showToast(event.message, event.durationMs)
            is UiEvent.RequestPassword -> DocumentPasswordDialog.show(childFragmentManager, event.format, event.wrong)
            is UiEvent.RequestKeyboard -> requestDocumentKeyboard()
            is UiEvent.HideKeyboard -> {
                // The keyboard is hidden before focus is cleared, while docView still has its
                // window token.
                imm()?.hideSoftInputFromWindow(docView.windowToken, 0)
                docView.clearFocus()
            }
            is UiEvent.RestartInput -> docView.restartInputConnection()
            is UiEvent.DocumentLoaded -> {
                DocumentAnalytics.result("office_editor", "open", "success", "document")
                // Posted so these steps run on a later pass of the UI thread. The view may be
                // destroyed by then, so the hasLiveView check must stay first.
                docView.post {
                    if (!hasLiveView()) return@post
                    docView.resetForDocumentReplacement()
                    syncDocumentOverlaysFromState()
                    stopReadAloud(false)
                    // The viewport width is reported before fitCurrentPageWidth, so the fit that
                    // follows works from the current docView width.
                    viewModel.onViewportWidthChanged(docView.width)
                    fitCurrentPageWidth()
                    showPill()
                    refreshSmartActions()
                    loadNativeAd()
                    // The soft keyboard is requested only when the load event asks for it, after
                    // the layout and overlays above are in place.
                    if (event.autoFocusEditor) {
                        requestDocumentKeyboard(showSoftKeyboard = true)
                    }
                }
            }
            is UiEvent.FitWidth -> docView.post {
                if (!hasLiveView()) return@post
                fitCurrentPageWidth()
            }
            is UiEvent.RequestSaveAs -> launchSaveAs()
            is UiEvent.SaveCompleted -> DocumentAnalytics.result("office_editor", "save", "success", viewModel.saveExt())
            is UiEvent.ExitReady -> leaveEditor()
            is UiEvent.RevealFindMatch -> docView.ensureFindResultVisible(event.rects)
            is UiEvent.OpenSmartActionOutput -> openSmartActionOutput(event.output)
            is UiEvent.AutoEditZoom ->
                docView.autoEditZoomToCaret(viewModel.caretRect.value)
            is UiEvent.OpenFootnoteSheet -> EditorSheets.textEditor(requireContext(), getString(R.string.ed_footnote_title), event.text, false,
                onApply = { viewModel.setFootnoteText(event.fnId, it) },
                onDelete = { viewModel.setFootnoteText(event.fnId, "") })
            is UiEvent.OpenChartEditSheet -> EditorSheets.chart(requireContext(), event.json,
                renderPreview = ::renderChartPreview, onApply = { viewModel.updateChartJson(event.pos, it) })
            is UiEvent.OpenHeaderFooterSheet ->
                openHeaderFooterSheet(event.isFooter, event.current)
        }
    }

    /** True khi fragment vẫn còn view đã tạo. */
    private fun hasLiveView(): Boolean =
        isAdded && view != null && viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)

    /**
     * Fades the pill out over 250 ms.
     */
    private val hidePillRunnable = Runnable { pill.animate().alpha(0f).setDuration(250).start() }

    // ===== Selection bar =====

    private fun hideSelbar() { if (selbar.visibility != View.GONE) selbar.visibility = View.GONE }

    // ===== IME helper =====

    private fun imm(): InputMethodManager? =
        requireContext().getSystemService(InputMethodManager::class.java)

    // ===== Save As launcher =====

    private fun launchSaveAs() {
        val base = viewModel.uiState.value.title
        ExternalOpenAdsBridge.pendingOpenAds()
        // Any extension other than odt, hwpx or txt is saved as docx. The file name is the
        // document title plus that extension.
        when (viewModel.saveExt()) {
            "odt"  -> createOdtLauncher.launch("$base.odt")
            "hwpx" -> createHwpxLauncher.launch("$base.hwpx")
            "txt"  -> createTxtLauncher.launch("$base.txt")
            else   -> createDocxLauncher.launch("$base.docx")
        }
    }

    // ===== Exit =====

    private fun leaveEditor() {
        // The callback is disabled first. Otherwise the dispatcher would route this back press to
        // handleBack again instead of letting the activity leave the editor.
        backCallback.isEnabled = false
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    private fun loadNativeAd() {
        // The ad is requested at most once per fragment. A repeated DocumentLoaded does nothing
        // once nativeAdRequested is set, and an ineligible fragment never loads.
        if (nativeAdRequested || !nativeAdEligible) return
        // The slot is lateinit, so an event that arrives before it is assigned skips the request
        // and leaves nativeAdRequested false.
        if (!::nativeAdSlot.isInitialized) return
        nativeAdRequested = true
        nativeAdSlot.load(findZensaTor(), "word_document_end")
    }

    // ===== Ribbon picker results =====

    // A null color clears the background.
    private fun applyBgColor(color: Int?) {
        if (color == null) {
            viewModel.clearBg()
        } else {
            viewModel.applyBg(color)
        }
    }

    private fun downloadFont(context: Context, font: FontEntry) {
        GoogleFontRepository.download(context, listOf(font.name))
    }

    private fun onFontPickerDismissed(restoreKeyboard: Boolean) {
        restoreDocumentKeyboardAfterPicker(restoreKeyboard)
    }

    // A null entry resets the font name.
    private fun applyPickedFont(target: TextFormattingTarget, context: Context, entry: FontEntry?) {
        if (entry == null) {
            // An empty name is passed to reset the font.
            viewModel.setFontName("", target)
        } else {
            // This coroutine is bound to the view lifecycle and is cancelled if the view is
            // destroyed before it runs.
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.setFontName(entry.name, target)
            }
        }
    }

    private fun insertChart(json: String) {
        viewModel.insertChartJson(json)
    }

    private fun insertLink(text: String, url: String) {
        viewModel.insertLink(text, url)
    }

    private fun insertTable(rows: Int, cols: Int) {
        viewModel.insertTable(rows, cols)
    }

    private fun applyPageSetup(setup: PageSetup) {
        viewModel.applyPageSetup(setup)
    }

    private fun showRibbonTab(tab: String) {
        ribbon.renderTab(tab)
        // Selection and UI state are applied after renderTab, so the new tab's controls show the
        // current values.
        ribbon.reflect(viewModel.selState.value)
        ribbon.reflectUi(viewModel.uiState.value)
    }

}
