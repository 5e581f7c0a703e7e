/*
 * Hosts the document editor screen. It finds the editor's views, wires their callbacks to
 * EditorViewModel, draws the view model's state onto the bars, chips and page pill, and turns
 * one-off UiEvents into dialogs, sheets, keyboard changes and system pickers. Input flows one way:
 * DocumentView, RibbonView, the top bar and the floating bars call the view model, and the view
 * model's values come back through handleEvent and the internal render and update methods. Those
 * methods redraw from current values, so they can run at any time while the view is live. Read
 * aloud, the smart hint, the ads and the missing-font banner keep their own flags in fields here,
 * and renderUiState reads them, so a change to one of them is followed by a render. onViewCreated
 * wires everything before collectState and viewModel.boot, and onDestroyView detaches the
 * read-aloud, ad and reading callbacks so none of them outlive the view.
 */
package com.sysafen.ezteditor.feature.editor

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.print.PrintManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.pdf.render.PrintDocumentAdapterImpl
import com.sysafen.ezteditor.core.common.BannerAdProvider
import com.sysafen.ezteditor.core.common.BannerAdProviderOwner
import com.sysafen.ezteditor.core.common.DocumentAnalytics
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge
import com.sysafen.ezteditor.core.common.FontEntry
import com.sysafen.ezteditor.core.common.ReaderAdsConfig
import com.sysafen.ezteditor.core.common.ZensaTor
import com.sysafen.ezteditor.core.common.ZensaTorOwner
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.GoogleFontDownloadPhase
import com.sysafen.ezteditor.core.engine.GoogleFontFailure
import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.engine.GoogleFontState
import com.sysafen.ezteditor.core.engine.PageSetup
import com.sysafen.ezteditor.core.engine.SystemFontRepository
import com.sysafen.ezteditor.core.ui.BannerAdSlotView
import com.sysafen.ezteditor.core.ui.DocumentPasswordDialog
import com.sysafen.ezteditor.core.ui.DocumentProtectionDialog
import com.sysafen.ezteditor.core.ui.FindReplaceBar
import com.sysafen.ezteditor.core.ui.FontPickerOptions
import com.sysafen.ezteditor.core.ui.FontPickerSheet
import com.sysafen.ezteditor.core.ui.ImeFocusCompat
import com.sysafen.ezteditor.core.ui.MissingFontBannerView
import com.sysafen.ezteditor.core.ui.NativeAdSlotView
import com.sysafen.ezteditor.core.ui.ReadingToolbarController
import com.sysafen.ezteditor.core.ui.R as CoreUiR
import com.sysafen.ezteditor.feature.editor.databinding.EditorFragmentBinding
import com.sysafen.ezteditor.feature.smartactions.R as SmartActionsR
import com.sysafen.ezteditor.feature.smartactions.SmartActionId
import com.sysafen.ezteditor.feature.smartactions.SmartActionMutationResult
import com.sysafen.ezteditor.feature.smartactions.SmartActionOutput
import com.sysafen.ezteditor.feature.smartactions.SmartActionRanker
import com.sysafen.ezteditor.feature.smartactions.SmartActionsBottomSheet
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHintView
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHost
import com.sysafen.ezteditor.feature.smartactions.SmartActionsNavigator
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentContext
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentSnapshot
import com.sysafen.ezteditor.feature.smartactions.SmartOutline
import com.sysafen.ezteditor.feature.smartactions.SmartPersonalizationStore
import com.sysafen.ezteditor.feature.smartactions.SpellcheckReviewSession
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Host for the editor surface. Shows non-blocking toasts and the table menus.
 */
class EditorFragment :
    Fragment(),
    DocumentView.Listener,
    RibbonView.Listener,
    SmartActionsHost {

    /**
     * Scoped to this fragment by viewModels, so it survives view recreation for as long as the
     * fragment lives. The companion steps and the Java step tables reach the editor's state
     * through it, which is why it is internal rather than private.
     */
    internal val viewModel: EditorViewModel by viewModels<EditorViewModel>()

    /** The layout's bottom bars, bound from the fragment's view (valid from onViewCreated on). */
    private val binding: EditorFragmentBinding get() = EditorFragmentBinding.bind(requireView())

    /**
     * This field and the other lateinit views below are assigned from the layout in onViewCreated.
     * Reading one before that throws, which is why stopReadAloud, loadNativeAd and onDestroyView
     * check isInitialized before they touch one.
     */
    internal lateinit var topbar: EditorTopBar

    internal lateinit var ribbon: RibbonView

    /**
     * Its width and height are the bounds that updateImageBar, updateSelbar and updateTableBar
     * clamp the floating bars' translations to.
     */
    private lateinit var docContainer: FrameLayout

    /**
     * The page surface. Its listener callbacks (taps, drags, IME input, tile requests) come back
     * to this fragment, which passes most of them straight to the view model.
     */
    internal lateinit var docView: DocumentView

    /**
     * The banner ad is loaded once in onViewCreated. It is suppressed while the native ad is on
     * screen, when ReaderAdsConfig says so, and it is cleared in onDestroyView.
     */
    private lateinit var bannerAdSlot: BannerAdSlotView

    /**
     * The native ad placed as the document view's end content. It loads at most once per view,
     * through loadNativeAd.
     */
    private lateinit var nativeAdSlot: NativeAdSlotView

    /**
     * Shown only by updateTableBar, in edit mode with a table selection. renderUiState hides it
     * outside edit mode.
     */
    private lateinit var tablebar: TableBar

    private lateinit var selbar: SelectionBar

    private lateinit var imagebar: ImageBar

    /**
     * Visible exactly when renderUiState sees edit mode. The back callback can hide it on its own,
     * and the next render shows it again.
     */
    internal lateinit var quickbar: QuickBar

    /**
     * The divider line under the quick bar. It is shown and hidden together with the quick bar.
     */
    private lateinit var quickbarHair: View

    internal lateinit var findBar: FindReplaceBar

    /**
     * Offers the view mode that is not current (reflow while in print view, and print otherwise).
     * It is hidden in edit mode, during proofreading or read aloud, and while the native ad is in
     * the viewport.
     */
    private lateinit var viewChip: LinearLayout

    private lateinit var viewChipLabel: TextView

    private lateinit var viewChipIcon: ImageView

    /**
     * The page indicator. showPill shows it and hidePillRunnable hides it 1.4 s later.
     * renderUiState hides it at once in the states where it must not appear.
     */
    private lateinit var pill: TextView

    /**
     * The container that showToast appends chips to. Several toasts can stack, each removed on its
     * own timer.
     */
    private lateinit var toasts: LinearLayout

    /**
     * Visible while uiState.loading is true, set on every render.
     */
    private lateinit var openSpinner: ProgressBar

    /**
     * Created in onViewCreated with a listener that checks hasLiveView and readAloudActive before
     * it touches any view. It is paused in onStop and shut down in onDestroyView.
     */
    internal lateinit var readAloudController: ReadAloudController

    internal lateinit var readAloudBar: ReadAloudBar

    internal lateinit var proofreadReviewBar: ProofreadReviewBar

    /**
     * Fed the document view's reading scroll and interaction callbacks, and toggled by taps
     * outside edit mode. renderUiState switches it into reading mode whenever the editor is not
     * editing.
     */
    private lateinit var readingToolbar: ReadingToolbarController

    /**
     * The smart-actions hint. Whether it shows depends on smartHintDismissed, smartHintEligible
     * and smartSuggestionCount together with the editor's mode, not on any one of them alone.
     */
    private lateinit var smartHint: SmartActionsHintView

    private lateinit var missingFontBanner: MissingFontBannerView

    /**
     * The edit flag from the previous renderUiState. A change from true to false restores the
     * document view's automatic zoom.
     */
    private var lastEditMode: Boolean = false

    /**
     * Whether the previous render showed the ribbon (edit mode with the ribbon open). A change
     * from false to true makes renderUiState redraw the current tab and reflect the selection.
     */
    private var lastRibbonOpen: Boolean = false

    /**
     * The IME visibility from the last root-insets callback. A change from visible to hidden may
     * restore the automatic zoom, and onFontMenu treats a true value as "the keyboard was just
     * up".
     */
    private var imeWasVisible = false

    internal var unsavedPromptVisible = false

    /**
     * True from startReadAloud until stopReadAloud or onDestroyView clears it. While it is true, a
     * second start request is ignored.
     */
    internal var readAloudLoading = false

    internal var readAloudActive = false

    /**
     * A generation counter for read aloud. Every start and every stop increments it, so a callback
     * that captured an older value can tell that its reading is over. For example: a start takes
     * 5, stop makes it 6, and the onFinished check that captured 5 then does nothing.
     */
    internal var readAloudRequest = 0

    /**
     * The paragraphs of the current reading, indexed by the controller's paragraph index.
     * stopReadAloud and onDestroyView empty it.
     */
    internal var readAloudParagraphs: List<ReadAloudParagraph> = emptyList()

    /**
     * The document key from the last hint decision. The hint's dismiss stores it, so the dismissal
     * is remembered for that document.
     */
    private var smartHintDocumentKey: String = ""

    /**
     * Only ever set to true in this class. Once it is set, neither renderUiState nor
     * refreshSmartActions shows the hint again for this fragment.
     */
    private var smartHintDismissed: Boolean = false

    private var smartHintEligible: Boolean = false

    /**
     * The number of ranked suggestions. renderUiState shows the hint only when it is above zero.
     */
    private var smartSuggestionCount: Int = 0

    /**
     * Makes loadNativeAd request the ad at most once per view. onDestroyView resets it so that a
     * new view loads again.
     */
    private var nativeAdRequested: Boolean = false

    /**
     * Set by updateNativeAdEligibility. While it is false the native slot is suppressed and
     * loadNativeAd returns early.
     */
    private var nativeAdEligible: Boolean = false

    /**
     * Set from the document view's viewport callback. While it is true the view chip, page pill
     * and smart hint stay hidden.
     */
    private var nativeAdInViewport: Boolean = false

    /**
     * The missing fonts that GoogleFontRepository reports as downloadable. The banner's download
     * button requests exactly this list.
     */
    private var currentMissingFonts: List<String> = emptyList()

    /**
     * The key of the banner state renderMissingFonts last chose. The dismiss button copies it into
     * dismissedFontBannerKey.
     */
    private var currentFontBannerKey: String = ""

    /**
     * The banner key the user closed. The banner stays hidden only while the current key is equal
     * to it, so a new phase, request or missing-font set shows the banner again.
     */
    private var dismissedFontBannerKey: String = ""

    /**
     * The requestId whose success message was already shown, so each download's success shows once
     * even when the same state is rendered again.
     */
    private var handledFontResultRequest: Long = 0

    /**
     * The highest font activation revision handled so far. It starts at the repository's value in
     * onViewCreated, so only activations after the editor opened count.
     */
    private var observedFontActivation: Long = 0

    /**
     * Hides the pill without animation. showPill posts it and renderUiState removes pending runs
     * of it.
     */
    private val hidePillRunnable: Runnable = Runnable { pill.visibility = View.GONE }

    /**
     * Formats the word and character counts with the number grouping of the "vi" locale.
     */
    private val nf: NumberFormat = NumberFormat.getInstance(Locale.forLanguageTag("vi"))

    /**
     * Takes every back press until [leaveEditor] lets the host close the editor: open layers close
     * first, then [EditorFragmentBackCallback] exits or asks about unsaved changes.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Only the first layer that applies is handled, checked from the most transient to the
            // screen itself. For example, while read aloud is running with the ribbon open, the
            // first press stops reading, a later press closes the ribbon, and a further press
            // leaves edit mode.
            when {
                readAloudActive || readAloudLoading -> {
                    stopReadAloud()
                }
                readAloudBar.isVisible -> {
                    closeReadAloudBar()
                }
                smartHint.isVisible -> {
                    // Runs the hint's own dismiss (which stores the dismissal and hides it), then
                    // re-renders so renderUiState keeps it hidden.
                    smartHint.onDismiss?.invoke()
                    smartHintDismissed = true
                    renderUiState(viewModel.uiState.value)
                }
                quickbar.isVisible -> {
                    quickbar.visibility = View.GONE
                }
                findBar?.isOpen == true -> {
                    findBar?.close()
                }
                imagebar.isVisible -> {
                    // Clearing the bar and the view's image selection together keeps the floating
                    // bar and the selection outline in step.
                    updateImageBar(null)
                    docView?.clearImageSel()
                }
                tablebar.isVisible -> {
                    // An open table menu closes first. The table selection is cleared only on a
                    // later press.
                    if (tablebar.isMenuVisible()) tablebar.hideMenu()
                    else {
                        updateTableBar(null)
                        docView?.clearTableSel()
                    }
                }
                selbar.isVisible -> {
                    hideSelbar()
                    docView?.clearSelection()
                }
                ribbon.isOpen -> {
                    // The view model's ribbon flag changes at once, while the title comes back and
                    // the UI re-renders only after the close animation ends.
                    ribbon.animateClosed {
                        topbar.showTitle()
                        renderUiState(viewModel.uiState.value)
                    }
                    viewModel.toggleRibbon(false)
                }
                viewModel.uiState.value.isEditMode -> {
                    // Editing falls back to reading mode before any exit is considered.
                    viewModel.setMode(EditorMode.READ)
                    viewModel.toggleRibbon(false)
                }
                else -> {
                    // With nothing left open, EditorFragmentBackCallback decides between leaving
                    // the editor and the unsaved-changes prompt.
                    EditorFragmentBackCallback(this@EditorFragment).handleOnBackPressed()
                }
            }
        }
    }

    /**
     * The launchers are registered as fields, so registration happens while the fragment is being
     * constructed, before it reaches the created state, as the Activity Result API requires. A
     * cancelled picker gives a null URI, which is ignored.
     */
    private val openDocLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) viewModel.openUri(uri)
    }

    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) viewModel.insertImage(uri)
    }

    /**
     * Reached from the bottom image bar and from imageBarReplace. The chosen image replaces the
     * selected one.
     */
    private val replaceImageLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                viewModel.imageReplace(uri)
            }
        }

    /**
     * A cancelled picker (null URI) calls cancelExitAfterSave, so a save-as started on the way out
     * does not leave an exit pending. The ODT, HWPX and TXT launchers below behave the same way.
     */
    private val createDocxLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
    ) { uri ->
        if (uri != null) viewModel.exportAs(uri, "docx")
        else viewModel.cancelExitAfterSave()
    }

    private val createOdtLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/vnd.oasis.opendocument.text")
    ) { uri ->
        if (uri != null) viewModel.exportAs(uri, "odt")
        else viewModel.cancelExitAfterSave()
    }

    private val createHwpxLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/hwp+zip")
    ) { uri ->
        if (uri != null) viewModel.exportAs(uri, "hwpx")
        else viewModel.cancelExitAfterSave()
    }

    private val createTxtLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("text/plain")
    ) { uri ->
        if (uri != null) viewModel.exportAs(uri, "txt")
        else viewModel.cancelExitAfterSave()
    }

    // A cancelled PDF export does not cancel a pending exit.
    private val createPdfLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf")
    ) { uri ->
        if (uri != null) viewModel.exportAs(uri, "pdf")
    }

    /**
     * Called once from onViewCreated. The outer coroutine belongs to the view's lifecycle scope,
     * so it ends when the view is destroyed.
     */
    private fun collectState() {
        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            // Collectors stop when the view stops and restart on start. The state flows then
            // render their latest values again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // launchAll receives the repeatOnLifecycle scope, so the collectors it starts are
                // cancelled whenever the view drops below STARTED.
                CollectStateLauncher(this@EditorFragment).launchAll(this)
            }
        }
    }

    /**
     * Copies plain text only. If the clipboard service is missing, nothing happens.
     */
    private fun copyToClipboard(text: String) {
        val cm = requireContext().getSystemService(ClipboardManager::class.java)
        cm?.setPrimaryClip(ClipData.newPlainText("VietDocs", text))
    }

    /**
     * Converts dp to pixels and truncates toward zero. For example, 14 dp at density 2.75 is 38.5,
     * which gives 38 px.
     */
    private fun dp(v: Float): Int = (v * resources.displayMetrics.density).toInt()

    /**
     * The activity is asked first and the application second. If neither owns a provider, the
     * banner slot receives null.
     */
    private fun findBannerAdProvider(): BannerAdProvider? =
        (activity as? BannerAdProviderOwner)?.bannerAdProvider
            ?: (context?.applicationContext as? BannerAdProviderOwner)?.bannerAdProvider

    /**
     * Same lookup order as findBannerAdProvider. The result goes to the native slot's load, null
     * included.
     */
    private fun findZensaTor(): ZensaTor? =
        (activity as? ZensaTorOwner)?.zensaTor
            ?: (context?.applicationContext as? ZensaTorOwner)?.zensaTor

    private fun fitCurrentPageWidth() {
        // fitWidth changes the zoom first. The centring is posted so it runs after the view has
        // applied that zoom.
        viewModel.fitWidth()
        docView.post {
            // curPage is 1-based and the view takes a 0-based index, so page 3 centres index 2.
            docView.centerPageHorizontally(viewModel.uiState.value.curPage - 1)
        }
    }

    private fun fontFailureMessage(failure: GoogleFontFailure): String {
        // Each known failure has its own message. Any other value shows the generic unknown-error
        // text.
        val messageRes = when (failure) {
            GoogleFontFailure.NOT_ON_GOOGLE_FONTS -> com.sysafen.ezteditor.core.ui.R.string.missing_font_not_available
            GoogleFontFailure.PROVIDER_UNAVAILABLE -> com.sysafen.ezteditor.core.ui.R.string.missing_font_provider_unavailable
            GoogleFontFailure.SECURITY -> com.sysafen.ezteditor.core.ui.R.string.missing_font_security_error
            GoogleFontFailure.STORAGE -> com.sysafen.ezteditor.core.ui.R.string.missing_font_storage_error
            else -> com.sysafen.ezteditor.core.ui.R.string.missing_font_unknown_error
        }
        return getString(messageRes)
    }

    /**
     * Passed as a function reference to the chart sheet, which renders its preview into the given
     * bitmap through the view model.
     */
    private fun renderChartPreview(json: String, bmp: Bitmap, done: (Bitmap?) -> Unit) =
        viewModel.renderChartPreview(json, bmp, done)

    // ===== UiEvent =====

    internal fun handleEvent(event: UiEvent) {
        // Each event is handled once. The document-loaded and fit-width work is posted to the
        // document view so that it runs after layout, and it is skipped if the view is gone by
        // then.
        when (event) {
            is UiEvent.Toast -> showToast(event.message, event.durationMs.toLong())
            is UiEvent.RequestPassword -> DocumentPasswordDialog.show(childFragmentManager, event.format, event.wrong)
            is UiEvent.RequestKeyboard -> requestDocumentKeyboard()
            is UiEvent.HideKeyboard -> {
                // Hides the keyboard using the document view's window token and drops focus, so
                // the view does not ask for the keyboard again.
                imm()?.hideSoftInputFromWindow(docView.windowToken, 0)
                docView.clearFocus()
            }
            is UiEvent.RestartInput -> docView.restartInputConnection()
            is UiEvent.DocumentLoaded -> {
                // Recorded as soon as the event arrives, before the posted view work runs.
                DocumentAnalytics.result("office_editor", "open", "success", "document")
                docView.post {
                    if (!hasLiveView()) return@post
                    // The order matters: the view is reset, overlays are re-applied from state,
                    // the old document's reading stops, the width is pushed, and only then is the
                    // page fitted, the pill shown and the smart actions and ad refreshed.
                    docView.resetForDocumentReplacement()
                    syncDocumentOverlaysFromState()
                    // The false argument skips clearing the highlight, because the view model has
                    // just loaded a new document.
                    stopReadAloud(false)
                    // The view model gets the current width before fitCurrentPageWidth, so the fit
                    // uses the real viewport.
                    viewModel.onViewportWidthChanged(docView.width.toFloat())
                    fitCurrentPageWidth()
                    showPill()
                    refreshSmartActions()
                    loadNativeAd()
                    // Only documents opened with autoFocusEditor bring up the keyboard right after
                    // loading.
                    if (event.autoFocusEditor) {
                        requestDocumentKeyboard()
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
            is UiEvent.OpenFootnoteSheet -> EditorSheets.textEditor(requireContext(), getString(R.string.ed_footnote_title), event.currentText, false,
                onApply = { onFootnoteEntered(this, event, it) },
                onDelete = { viewModel.setFootnoteText(event.fnId, "") })
            is UiEvent.OpenChartEditSheet -> EditorSheets.chart(requireContext(), event.json,
                renderPreview = ::renderChartPreview, onApply = { onChartDataEntered(this, event, it) })
            is UiEvent.OpenHeaderFooterSheet ->
                openHeaderFooterSheet(event.isFooter, event.currentText)
        }
    }

    /** True khi fragment vẫn còn view đã tạo. */
    internal fun hasLiveView(): Boolean =
        isAdded && view != null && viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)

    // ===== Selection bar =====

    private fun hideSelbar() { if (selbar.visibility != View.GONE) selbar.visibility = View.GONE }

    // ===== IME helper =====

    private fun imm(): InputMethodManager? =
        requireContext().getSystemService(InputMethodManager::class.java)

    // ===== Save As launcher =====

    private fun launchSaveAs() {
        // The document's title is the base file name. Any saveExt other than odt, hwpx or txt goes
        // to the DOCX picker, so a title of "Report" with saveExt "odt" proposes "Report.odt".
        val base = viewModel.uiState.value.title
        ExternalOpenAdsBridge.pendingOpenAds()
        when (viewModel.saveExt()) {
            "odt"  -> createOdtLauncher.launch("$base.odt")
            "hwpx" -> createHwpxLauncher.launch("$base.hwpx")
            "txt"  -> createTxtLauncher.launch("$base.txt")
            else   -> createDocxLauncher.launch("$base.docx")
        }
    }

    // ===== Exit =====

    private fun leaveEditor() {
        // The callback is disabled before dispatching, so this press passes it by and reaches the
        // next handler or the activity's default instead of returning here. Nothing in this class
        // enables it again.
        backCallback.isEnabled = false
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    private fun loadNativeAd() {
        // Called from document load, from eligibility changes and from a post in onViewCreated.
        // Whichever call first finds the ad eligible loads it, and every later call returns here.
        if (nativeAdRequested || !nativeAdEligible) return
        if (!::nativeAdSlot.isInitialized) return
        // Set before load, so a re-entrant call during load cannot request a second ad.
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
        // A single-font download request, used by the font picker's download action.
        GoogleFontRepository.download(context, listOf(font.name))
    }

    private fun onFontPickerDismissed(restoreKeyboard: Boolean) {
        restoreDocumentKeyboardAfterPicker(restoreKeyboard)
    }

    // A null entry resets the font name.
    private fun applyPickedFont(target: TextFormattingTarget?, context: Context, entry: FontEntry?) {
        // A null entry is the picker's default row. It resets the font name of the target captured
        // before the picker opened.
        if (entry == null) {
            viewModel.setFontName("", target)
        } else {
            // The named font is applied in the view's lifecycle scope, so it is dropped if the
            // view is destroyed before the call runs.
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
        // The tab is drawn first, then the selection's values and the UI state are reflected, so
        // the new tab shows the current values and not stale ones.
        ribbon.renderTab(tab)
        ribbon.reflect(viewModel.selState.value)
        ribbon.reflectUi(viewModel.uiState.value)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Everything below needs the inflated view, so it runs only after the base class has
        // handled the call.
        super.onViewCreated(view, savedInstanceState)
        // Each view is looked up once here. The fields above stay valid until the view is
        // destroyed.
        topbar = view.findViewById(R.id.topbar)
        readingToolbar = ReadingToolbarController(
            topbar,
            view.findViewById<View>(R.id.topbar_hairline),
        )
        findBar = view.findViewById(R.id.find_bar)
        docContainer = view.findViewById(R.id.doc_container)
        docView = view.findViewById(R.id.doc_view)
        pill = view.findViewById(R.id.pill)
        viewChip = view.findViewById(R.id.view_chip)
        viewChipIcon = view.findViewById(R.id.view_chip_icon)
        viewChipLabel = view.findViewById(R.id.view_chip_label)
        selbar = view.findViewById(R.id.selbar)
        imagebar = view.findViewById(R.id.imagebar)
        tablebar = view.findViewById(R.id.tablebar)
        openSpinner = view.findViewById(R.id.open_spinner)
        toasts = view.findViewById(R.id.toasts)
        quickbar = view.findViewById(R.id.quickbar)
        quickbarHair = view.findViewById(R.id.quickbar_hair)
        ribbon = view.findViewById(R.id.ribbon)
        smartHint = view.findViewById(R.id.smart_hint)
        readAloudBar = view.findViewById(R.id.read_aloud_bar)
        proofreadReviewBar = view.findViewById(R.id.proofread_review_bar)
        missingFontBanner = view.findViewById(R.id.missing_font_banner)
        nativeAdSlot = view.findViewById(R.id.word_end_native_ad)
        bannerAdSlot = view.findViewById(R.id.word_banner_ad)
        // The banner loads immediately with its placement name, independent of the document's
        // state.
        bannerAdSlot.load(provider = findBannerAdProvider(), placement = "banner_reader_word")
        // When the native slot's size changes, the document view recomputes its end content, so
        // the space reserved after the last page follows the ad.
        nativeAdSlot.setOnSlotMetricsChanged(docView::onEndContentChanged)
        // Scroll gestures that start on the ad slot are passed to the document view, so the page
        // keeps scrolling over the ad.
        nativeAdSlot.setScrollGestureTarget(scrollView = docView)
        docView.setOnEndContentVisibilityChanged { visible ->
            nativeAdSlot.onHostVisibilityChanged(visible = visible)
        }
        // The slot becomes the content the document view draws after the last page. onDestroyView
        // clears this link.
        docView.setEndContentView(contentView = nativeAdSlot)
        val fontContext = requireContext()
        // The repository is initialised before its state is read on the next line.
        GoogleFontRepository.initialize(context = fontContext)
        // The baseline revision. renderMissingFonts reacts only to revisions above it.
        observedFontActivation = GoogleFontRepository.state.value.activationRevision
        missingFontBanner.onDownload = {
            GoogleFontRepository.download(context = requireContext(), fontNames = currentMissingFonts)
        }
        missingFontBanner.onDismiss = {
            dismissedFontBannerKey = currentFontBannerKey
            missingFontBanner.hide()
        }
        val readAloudContext = requireContext()
        readAloudController = ReadAloudController(
            context = readAloudContext,
            listener = object : ReadAloudController.Listener {
                override fun onProgress(progress: ReadAloudProgress) {
                    // Progress is ignored once reading has stopped, so a late update cannot show
                    // the bar again.
                    if (!hasLiveView() || !readAloudActive) return
                    readAloudBar.bind(progress = progress)
                }

                override fun onParagraphChanged(index: Int) {
                    if (!hasLiveView()) return
                    // The request is captured before the coroutine starts, so
                    // ensureParagraphVisible receives the generation this paragraph belongs to.
                    val request = readAloudRequest
                    // An index with no matching paragraph, such as one left over after a stop
                    // emptied the list, is ignored.
                    val paragraph = readAloudParagraphs.getOrNull(index = index)
                        ?: return
                    viewLifecycleOwner.lifecycleScope.launch {
                        ensureParagraphVisible(paragraph, request)
                    }
                }

                override fun onFinished() {
                    if (!hasLiveView()) return
                    val request = readAloudRequest
                    // The stop is delayed by 900 ms, and it runs only if the same reading is still
                    // active. A new reading started in that time has a new request number and is
                    // left running.
                    readAloudBar.postDelayed(
                        {
                            if (hasLiveView() && readAloudActive && request == readAloudRequest) {
                                stopReadAloud()
                            }
                        },
                        900L,
                    )
                }

                override fun onError(message: String) {
                    if (hasLiveView()) {
                        // The toast shows only with a live view, but the stop always runs, because
                        // stopReadAloud checks the view itself.
                        showToast(message, 5200L)
                    }
                    stopReadAloud()
                }
            },
        )
        // Play and pause go straight to the controller. Speed and stop are set again below with
        // the same actions.
        readAloudBar.setOnToggle(readAloudController::togglePause)
        readAloudBar.setOnSpeed {
            readAloudController.cycleRate()
        }
        readAloudBar.setOnStop {
            stopReadAloud()
        }

        // The proofread review bar's buttons call the view model directly. Its visibility and
        // content are driven from outside this method.
        proofreadReviewBar.setOnPrevious(viewModel::previousProofreadIssue)
        proofreadReviewBar.setOnNext(viewModel::nextProofreadIssue)
        proofreadReviewBar.setOnAccept(viewModel::acceptProofreadIssue)
        proofreadReviewBar.setOnIgnore(viewModel::ignoreProofreadIssue)
        proofreadReviewBar.setOnAcceptAll(viewModel::acceptAllProofreadIssues)
        proofreadReviewBar.setOnCycleSuggestion(viewModel::cycleProofreadSuggestion)
        proofreadReviewBar.setOnFinish(viewModel::finishProofreadReview)
        proofreadReviewBar.setOnCancel(viewModel::cancelProofreadReview)
        docView.setListener(this)
        docView.setOnReadingScroll(readingToolbar::onScroll)
        docView.setOnReadingInteractionStart(readingToolbar::onInteractionStart)
        docView.setOnReadingInteractionEnd(readingToolbar::onInteractionEnd)
        ribbon.listener = this
        // The view model receives the screen density before boot, for its pixel conversions.
        viewModel.setDisplayDensity(density = resources.displayMetrics.density)

        // A result under this key only shows the password banner text as a toast. The bundle is
        // not read.
        childFragmentManager.setFragmentResultListener(
            "office-document-password",
            viewLifecycleOwner,
        ) { _, _ ->
            showToast(
                getString(R.string.protection_banner_password),
            )
        }
        childFragmentManager.setFragmentResultListener(
            "office-document-protection",
            viewLifecycleOwner,
        ) { _, _ ->
            showToast(
                getString(R.string.protection_banner_protected),
            )
        }

        topbar.onBack = { requireActivity().onBackPressedDispatcher.onBackPressed() }
        topbar.onUndo = { viewModel.undo() }
        topbar.onRedo = { viewModel.redo() }
        // selectAdvancedModeForWriteAction may switch the preview mode before saving. The toast
        // explains the switch only when one happened.
        topbar.onSave = {
            val switched = viewModel.selectAdvancedModeForWriteAction(
                style = viewModel.previewMode.value,
            )
            viewModel.saveCurrent()
            if (switched) showToast(getString(R.string.edit_mode_switch_export_toast))
        }
        topbar.onSearch = { openFindReplace(showReplace = false) }
        topbar.onSmart = {
            docView.awaitRenderReady { openSmartActions() }
        }
        topbar.onShare = { shareCurrentDocument() }
        // In Ready state, Reading and Layout previews swap and Edit does nothing. ReadOnly asks
        // the view model to unlock editing, and every other state is ignored.
        topbar.onModeToggle = {
            when (viewModel.state.value) {
                is EditorState.Ready -> when (viewModel.previewMode.value) {
                    PreviewMode.Reading -> viewModel.setPreviewMode(mode = PreviewMode.Layout)
                    PreviewMode.Layout -> viewModel.setPreviewMode(mode = PreviewMode.Reading)
                    PreviewMode.Edit -> Unit
                }
                is EditorState.ReadOnly -> viewModel.unlockReadOnlyEditing()
                else -> Unit
            }
        }
        topbar.onMenu = { showOverflowMenu() }

        // The find bar reports query and option changes, navigation, replace and close straight to
        // the view model.
        findBar.setOnUpdate(viewModel::updateFindReplace)
        findBar.setOnPrevious(viewModel::previousFind)
        findBar.setOnNext(viewModel::nextFind)
        findBar.setOnReplace(viewModel::replaceCurrentFind)
        findBar.setOnReplaceAll(viewModel::replaceAllFind)
        findBar.setOnClose(viewModel::closeFindReplace)

        // The hint's open runs EditorFragmentSupplier kind 16. The cast gives the view the plain
        // function type it stores.
        smartHint.onOpen = EditorFragmentSupplier(this, 16) as () -> Unit
        smartHint.onDismiss = {
            smartHintDismissed = true
            smartHintEligible = false
            SmartPersonalizationStore(requireContext()).dismissHint(smartHintDocumentKey)
            smartHint.visibility = View.GONE
        }
        // Registered with viewLifecycleOwner, so the callback is removed together with the view
        // and registered again for a new one.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backCallback,
        )
        // The quick, selection and image bars run their steps through EditorFragmentActionSupplier.
        quickbar.onBold = EditorFragmentActionSupplier(this, 7) as () -> Unit
        quickbar.onFont = EditorFragmentActionSupplier(this, 6) as () -> Unit
        quickbar.onItalic = EditorFragmentActionSupplier(this, 8) as () -> Unit
        quickbar.onUnderline = EditorFragmentActionSupplier(this, 10) as () -> Unit
        quickbar.onHilite = EditorFragmentActionSupplier(this, 9) as () -> Unit
        quickbar.onUl = EditorFragmentActionSupplier(this, 17) as () -> Unit
        quickbar.onOl = EditorFragmentActionSupplier(this, 18) as () -> Unit
        quickbar.onOutdent = EditorFragmentActionSupplier(this, 19) as () -> Unit
        quickbar.onIndent = EditorFragmentActionSupplier(this, 20) as () -> Unit
        quickbar.onToggleRibbon = EditorFragmentActionSupplier(this, 21) as () -> Unit
        viewChip.setOnClickListener { showViewModeOptions() }
        selbar.onCut = EditorFragmentActionSupplier(this, 4) as () -> Unit
        selbar.onCopy = EditorFragmentActionSupplier(this, 3) as () -> Unit
        selbar.onBold = EditorFragmentActionSupplier(this, 7) as () -> Unit
        selbar.onItalic = EditorFragmentActionSupplier(this, 8) as () -> Unit
        selbar.onUnderline = EditorFragmentActionSupplier(this, 10) as () -> Unit
        selbar.onTextColor = EditorFragmentActionSupplier(this, 13) as () -> Unit
        imagebar.onReplace = EditorFragmentActionSupplier(this, 22) as () -> Unit
        imagebar.onRotateLeft = EditorFragmentActionSupplier(this, 23) as () -> Unit
        imagebar.onRotateRight = EditorFragmentActionSupplier(this, 24) as () -> Unit
        imagebar.onFlip = EditorFragmentActionSupplier(this, 25) as () -> Unit
        imagebar.onDelete = EditorFragmentActionSupplier(this, 26) as () -> Unit
        // The table bar's steps: select, the inserts and delete-table through EditorFragmentSupplier,
        // insert and style through EditorFragmentGetter.
        tablebar.onSelect = EditorFragmentSupplier(this, 9) as () -> Unit
        tablebar.onInsert = EditorFragmentGetter(this, 0) as () -> Unit
        tablebar.onStyle = EditorFragmentGetter(this, 1) as () -> Unit
        // The palette's no-fill row gives null, which goes to setTableCellFill unchanged, as a
        // colour would.
        tablebar.onFormat = {
            EditorSheets.palette(requireContext(), getString(R.string.ed_table_fill_title), getString(R.string.ed_table_no_fill)) {
                viewModel.setTableCellFill(it)
            }
        }
        // The table bar's more button opens the delete menu, which offers only the deletes the
        // table's shape allows.
        tablebar.onMore = { showTableDeleteMenu() }
        tablebar.onRowAbove = EditorFragmentSupplier(this, 10) as () -> Unit
        tablebar.onRowBelow = EditorFragmentSupplier(this, 11) as () -> Unit
        tablebar.onColumnLeft = EditorFragmentSupplier(this, 12) as () -> Unit
        tablebar.onColumnRight = EditorFragmentSupplier(this, 13) as () -> Unit
        tablebar.onClear = { viewModel.clearTableCellFormatting() }
        tablebar.onDeleteRow = { viewModel.deleteTableRow() }
        tablebar.onDeleteColumn = { viewModel.deleteTableColumn() }
        tablebar.onDeleteTable = EditorFragmentSupplier(this, 14) as () -> Unit

        // Passes every layout pass to onViewLayoutChanged. That method ignores passes that do not
        // change the size.
        docView.addOnLayoutChangeListener { v, left, top, right, bottom,
                                            oldLeft, oldTop, oldRight, oldBottom ->
            onViewLayoutChanged(
                v,
                left,
                top,
                right,
                bottom,
                oldLeft,
                oldTop,
                oldRight,
                oldBottom,
            )
        }
        // The IME's bottom inset goes to the view model on every dispatch. The insets are returned
        // unchanged, so other listeners still see them.
        ViewCompat.setOnApplyWindowInsetsListener(docView) { _, insets ->
            viewModel.setKeyboardStartBottomInset(
                insets.getInsets(WindowInsetsCompat.Type.ime()).bottom,
            )
            insets
        }
        ribbon.listener = this
        docView.listener = this
        renderUiState(viewModel.uiState.value)
        // The banner is suppressed only when the config flag is on and the native ad is visible.
        // The render that follows hides or shows the chip, pill and hint.
        docView.onNativeAdInViewportChanged = { visible ->
            nativeAdInViewport = visible
            bannerAdSlot.setSuppressed(
                ReaderAdsConfig.HIDE_BANNER_WHEN_NATIVE_AD_VISIBLE && visible,
            )
            renderUiState(viewModel.uiState.value)
        }
        // Clearing the dismissed key first means that no banner state stays hidden after the user
        // asks for the download.
        missingFontBanner.onDownload = {
            dismissedFontBannerKey = ""
            GoogleFontRepository.download(requireContext(), currentMissingFonts)
        }
        missingFontBanner.onDismiss = {
            dismissedFontBannerKey = currentFontBannerKey
            missingFontBanner.hide()
        }
        readAloudBar.setOnSpeed { readAloudController.cycleRate() }
        readAloudBar.setOnStop { stopReadAloud() }
        // The password and protection dialogs are shown on childFragmentManager, so their results
        // arrive there. A missing password arrives as an empty string rather than null.
        childFragmentManager.setFragmentResultListener(
            DocumentPasswordDialog.REQUEST_KEY, viewLifecycleOwner,
        ) { _, bundle ->
            if (bundle.getBoolean("cancelled")) {
                viewModel.cancelPasswordOpen()
            } else {
                viewModel.submitPassword(bundle.getString("password").orEmpty())
            }
        }
        childFragmentManager.setFragmentResultListener(
            DocumentProtectionDialog.REQUEST_KEY, viewLifecycleOwner,
        ) { _, bundle ->
            when (bundle.getString("action")) {
                "apply" ->
                    viewModel.setDocumentPassword(bundle.getString("password").orEmpty())
                "remove" -> viewModel.removeDocumentPassword()
            }
        }

        // --- Top bar ---
        topbar.apply {
            // Each top bar action records an analytics action name before it runs.
            onBack = { trackAction("back"); requireActivity().onBackPressedDispatcher.onBackPressed() }
            // The view captures a history frame and invalidates its input connection before the
            // view model undoes; redo below does the same in the same order.
            onUndo = { trackAction("undo"); docView.captureHistoryFrame(); docView.invalidateInputConnection(); viewModel.undo() }
            onRedo = { trackAction("redo"); docView.captureHistoryFrame(); docView.invalidateInputConnection(); viewModel.redo() }
            onSave = { trackAction("save"); viewModel.saveCurrent() }
            onSearch = EditorFragmentSupplier(this@EditorFragment, 0) as () -> Unit
            onSmart = EditorFragmentSupplier(this@EditorFragment, 15) as () -> Unit
            // Share, the mode toggle and the menu do nothing while a proofread review is open.
            onShare = { trackAction("share"); if (viewModel.proofreadReview.value == null) shareCurrentDocument() }
            // Leaving edit mode is direct. Entering it stops read aloud and passes the strip point
            // under the view's horizontal centre, a quarter of the way down. For example, a 1080 ×
            // 1920 view converts (540, 480).
            onModeToggle = { trackAction("toggle_mode"); if (viewModel.proofreadReview.value == null) {
                if (viewModel.uiState.value.mode == EditorMode.EDIT) {
                    viewModel.setMode(EditorMode.READ)
                } else {
                    stopReadAloud()
                    viewModel.setMode(
                        EditorMode.EDIT,
                        docView.viewToStripX(docView.width / 2f),
                        docView.viewToStripY(docView.height / 4f),
                    )
                }
            } }
            onMenu = { trackAction("menu"); if (viewModel.proofreadReview.value == null) showOverflowMenu() }
        }

        // --- Bottom bar clicks per mode ---
        binding.bottomEdit.btnSmartFormat.setOnClickListener { openSmartActions() }
        smartHint.onDismiss = {
            smartHintDismissed = true
            smartHintEligible = false
            SmartPersonalizationStore(requireContext()).dismissHint(smartHintDocumentKey)
            smartHint.visibility = View.GONE
        }
        // The edit bar's buttons call the view model directly. List types 1 and 2 select bullets
        // and numbering, and the indent buttons pass -1 and +1.
        binding.bottomEdit.btnBold.setOnClickListener          { viewModel.toggleBold() }
        binding.bottomEdit.btnFontMenu.setOnClickListener      { onFontMenu() }
        binding.bottomEdit.btnItalic.setOnClickListener        { viewModel.toggleItalic() }
        binding.bottomEdit.btnUnderline.setOnClickListener     { viewModel.toggleUnderline() }
        binding.bottomEdit.btnBgColor.setOnClickListener       { onBgColor() }
        binding.bottomEdit.btnBullet.setOnClickListener        { viewModel.toggleList(1) }
        binding.bottomEdit.btnNumbered.setOnClickListener      { viewModel.toggleList(2) }
        binding.bottomEdit.btnIndentLess.setOnClickListener    { viewModel.changeIndent(-1) }
        binding.bottomEdit.btnIndentMore.setOnClickListener    { viewModel.changeIndent(+1) }
        binding.bottomEdit.btnDefaultLayout.setOnClickListener { viewModel.toggleRibbon() }
        // Flips between print and reflow view. It is ignored during a proofread review.
        binding.bottomEdit.btnZoom.setOnClickListener {
            if (viewModel.proofreadReview.value != null) return@setOnClickListener
            val cur = viewModel.uiState.value.viewMode
            viewModel.setView(if (cur == DocViewMode.PRINT) DocViewMode.REFLOW else DocViewMode.PRINT)
        }

        // Cut and copy hand the selected text to copyToClipboard through the view model's
        // callback.
        binding.bottomSel.btnCut.setOnClickListener { viewModel.cutSelection { copyToClipboard(it) } }
        binding.bottomSel.btnCopy.setOnClickListener { viewModel.copySelection { copyToClipboard(it) } }
        binding.bottomSel.btnBold.setOnClickListener { viewModel.toggleBold() }
        binding.bottomSel.btnItalic.setOnClickListener { viewModel.toggleItalic() }
        binding.bottomSel.btnUnderline.setOnClickListener { viewModel.toggleUnderline() }
        binding.bottomSel.btnColor.setOnClickListener { onTextColor() }

        // The ad bridge is told before the system picker opens, as every launch in this class
        // does.
        binding.bottomImage.btnReplace.setOnClickListener {
            ExternalOpenAdsBridge.pendingOpenAds()
            replaceImageLauncher.launch("image/*", null)
        }
        // Rotations are in degrees. Flip passes 0, as the image bar's flip step does.
        binding.bottomImage.btnRotLeft.setOnClickListener  { viewModel.imageRotate(-90) }
        binding.bottomImage.btnRotRight.setOnClickListener { viewModel.imageRotate(+90) }
        binding.bottomImage.btnFlipV.setOnClickListener    { viewModel.imageFlip(0) }
        binding.bottomImage.btnDelete.setOnClickListener   { viewModel.imageDelete() }

        // Each table button opens a sheet. The insert, format and delete menus do nothing without
        // a table selection.
        binding.bottomTable.btnSelect.setOnClickListener { showTableSelectMenu() }
        binding.bottomTable.btnInsert.setOnClickListener { showTableInsertMenu() }
        binding.bottomTable.btnStyle.setOnClickListener { showTableStyleMenu() }
        binding.bottomTable.btnFormat.setOnClickListener { showTableFormatMenu() }
        binding.bottomTable.btnDelete.setOnClickListener { showTableDeleteMenu() }

        // The ribbon's table commands use the same supplier kinds, 10 to 14, as the table bar's
        // matching buttons.
        ribbon.apply {
            // The ribbon's table commands share the table bar's steps.
            onTableRowAbove = EditorFragmentSupplier(this@EditorFragment, 10) as () -> Unit
            onTableRowBelow = EditorFragmentSupplier(this@EditorFragment, 11) as () -> Unit
            onTableColumnLeft = EditorFragmentSupplier(this@EditorFragment, 12) as () -> Unit
            onTableColumnRight = EditorFragmentSupplier(this@EditorFragment, 13) as () -> Unit
            onTableClearFormatting = { viewModel.clearTableCellFormatting() }
            onTableDeleteRow = { viewModel.deleteTableRow() }
            onTableDeleteColumn = { viewModel.deleteTableColumn() }
            onTableDelete = EditorFragmentSupplier(this@EditorFragment, 14) as () -> Unit
        }

        // Only re-layout on a genuinely changed, non-zero width.
        docView.addOnLayoutChangeListener { v, _, _, _, _, ol, _, or_, _ ->
            val w = v.width
            // The old width is oldRight minus oldLeft. For example, a relayout at 1080 px that was
            // 1080 px before does nothing, while rotating to 1920 px pushes the new width and, in
            // print view, fits the page again.
            if (w > 0 && w != or_ - ol) {
                viewModel.onViewportWidthChanged(w.toFloat())
                if (viewModel.uiState.value.viewMode == DocViewMode.PRINT) {
                    fitCurrentPageWidth()
                }
            }
        }
        // When the IME hides while editing with no selection overlay or ribbon open,
        // restore the automatic zoom.
        ViewCompat.setOnApplyWindowInsetsListener(docView.rootView) { _, insets ->
            val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
            // Only the visible-to-hidden transition of the IME is considered, not every inset
            // dispatch.
            if (imeWasVisible && !visible) {
                val state = viewModel.uiState.value
                // At least 4 floats means at least one selection rect, which counts as a text
                // selection. A table selection counts unless its scope is CARET.
                val overlayOpen = viewModel.selectionRects.value.size >= 4 || viewModel.imageSel.value != null ||
                    viewModel.tableSel.value?.scope.let { it != null && it != TableSelectionScope.CARET }
                if (state.mode == EditorMode.EDIT && !state.ribbonOpen && !overlayOpen) {
                    docView.restoreAutoZoom()
                }
            }
            // Recorded on every dispatch, so the next call can detect the transition.
            imeWasVisible = visible
            insets
        }
        // Posted to run after the first layout. The ad loads only if the view model already has
        // document metadata.
        docView.post {
            if (viewModel.metaNow() != null) loadNativeAd()
        }
        // Collection starts once the view reaches STARTED, so the boot below and its events are
        // observed from then on.
        collectState()
        // The keys read here are the same strings newInstance stores. The require-save-as flag
        // becomes boot's readOnly.
        val args = requireArguments()
        viewModel.boot(
            uri = args.getString("arg_uri")?.let(Uri::parse),
            demo = args.getBoolean("arg_demo", false),
            autosavePath = args.getString("arg_autosave"),
            autosaveName = args.getString("arg_title"),
            templateExt = args.getString("arg_new_ext"),
            readOnly = args.getBoolean("arg_require_save_as", false),
        )
        // Posted so that the document view measures its end content after the ad slot has been
        // laid out.
        nativeAdSlot.post(Runnable {
            docView.onEndContentChanged()
        })
    }

    // --- Helpers ---

    private fun openFindReplace(showReplace: Boolean = false) {
        // The previous query, replacement and options are read before openFindReplace, and the bar
        // reopens with them.
        val state: FindReplaceState = viewModel.findState.value
        val editMode = viewModel.uiState.value.mode == EditorMode.EDIT
        viewModel.openFindReplace()
        // The replace row follows edit mode. The showReplace argument only decides whether the
        // query text starts selected, and only in edit mode.
        findBar.open(
            initialQuery = state.query,
            initialReplacement = state.replacement,
            initialCaseSensitive = state.matchCase,
            initialWholeWord = state.wholeWord,
            showReplace = editMode,
            selectQuery = showReplace && editMode,
        )
    }

    private fun openHeaderFooterSheet(showFooter: Boolean, initialText: String) {
        // One sheet serves both the header and the footer. Apply sets the text, and delete sets it
        // to an empty string.
        EditorSheets.textEditor(
            requireContext(),
            getString(if (showFooter) R.string.ed_footer else R.string.ed_header),
            initialText,
            multiline = true,
            { if (showFooter) viewModel.setFooterText(it) else viewModel.setHeaderText(it) },
            { if (showFooter) viewModel.setFooterText("") else viewModel.setHeaderText("") },
        )
    }

    private fun openSmartActions(showSheet: Boolean = false) {
        // The hint is hidden and marked ineligible before the sheet opens, so the next render does
        // not bring it back over the sheet.
        smartHintEligible = false
        smartHint.visibility = View.GONE
        SmartActionsBottomSheet.show(childFragmentManager, showSheet)
    }

    /**
     * Uses the approximate wording while the page count is partial. For example, page 3 of 12
     * fills the two placeholders with 3 and 12.
     */
    private fun pillText(s: EditorUiState): String = getString(
        if (s.partial) R.string.ed_page_pill_approx else R.string.ed_page_pill,
        s.curPage, s.pageCount,
    )

    private fun refreshSmartActions() {
        // Runs asynchronously in the view's scope. If the view model has no smart context yet,
        // nothing changes.
        viewLifecycleOwner.lifecycleScope.launch {
            val context = viewModel.smartDocumentContext() ?: return@launch
            val store = SmartPersonalizationStore(requireContext())
            val personal = SmartActionRanker.suggestions(context, store)
            val hint = store.hintDecision(context, personal)
            // The count and the eligibility are stored even when the hint stays hidden, so a later
            // renderUiState can show it.
            smartSuggestionCount = personal.size
            smartHintEligible = hint.show
            smartHintDocumentKey = hint.documentKey
            topbar.setSmartCount(personal.size)
            smartHint.bind(hint.count)
            // The hint becomes visible only if it was not dismissed, the decision says show, the
            // ribbon is closed and the editor is not editing. The store records a showing only in
            // that case.
            if (!smartHintDismissed && hint.show && !viewModel.uiState.value.ribbonOpen &&
                viewModel.uiState.value.mode != EditorMode.EDIT
            ) {
                store.markHintShown(hint)
                smartHint.visibility = View.VISIBLE
            } else {
                smartHint.visibility = View.GONE
            }
        }
    }

    internal fun renderMissingFonts(missing: List<String>, fontState: GoogleFontState) {
        // Only fonts the repository can download are kept, so the banner never offers fonts it
        // cannot fetch.
        currentMissingFonts = GoogleFontRepository.missingFonts(missing)
        // A new activation revision counts once. If any installed name matches a missing font,
        // ignoring case (for example "roboto" against "Roboto"), the view model is told that fonts
        // changed.
        if (fontState.activationRevision > observedFontActivation) {
            observedFontActivation = fontState.activationRevision
            if (missing.any { font -> fontState.installedNames.any { it.equals(font, ignoreCase = true) } }) {
                viewModel.onExternalFontsChanged()
            }
        }
        // A download state matters here only if one of its requested fonts is among this
        // document's missing fonts.
        val relevant = fontState.requested.any { requested ->
            missing.any { it.equals(requested, ignoreCase = true) }
        }
        // Khoá banner theo trạng thái; khoá đã bị người dùng đóng thì giữ ẩn.
        val bannerKey = when {
            // Keys by phase and request. For example, request 7 while downloading gives
            // "downloading:7", and missing ["Arial", "Noto Sans"] with no relevant download gives
            // "missing:arial|noto sans".
            relevant && fontState.phase == GoogleFontDownloadPhase.DOWNLOADING ->
                "downloading:${fontState.requestId}"
            relevant && fontState.phase == GoogleFontDownloadPhase.ERROR ->
                "error:${fontState.requestId}"
            relevant && fontState.phase == GoogleFontDownloadPhase.SUCCESS &&
                handledFontResultRequest != fontState.requestId ->
                "success:${fontState.requestId}"
            else -> "missing:${currentMissingFonts.joinToString("|") { lowercaseFontName(it) }}"
        }
        currentFontBannerKey = bannerKey
        // A dismissed key hides the banner before any show branch runs. A download request clears
        // the dismissed key again.
        if (bannerKey == dismissedFontBannerKey) {
            missingFontBanner.hide()
            return
        }
        when {
            // Shows the font being fetched and the number completed out of the number requested.
            relevant && fontState.phase == GoogleFontDownloadPhase.DOWNLOADING ->
                missingFontBanner.showDownloading(
                    fontState.current,
                    fontState.completed,
                    fontState.requested.size,
                )
            relevant && fontState.phase == GoogleFontDownloadPhase.ERROR ->
                missingFontBanner.showError(fontState.failed, fontFailureMessage(fontState.failure))
            // Success shows once per request. After 1800 ms the banner falls back to the
            // missing-font state, using the key format of the default branch.
            relevant && fontState.phase == GoogleFontDownloadPhase.SUCCESS &&
                handledFontResultRequest != fontState.requestId -> {
                handledFontResultRequest = fontState.requestId
                missingFontBanner.showSuccess(fontState.installed)
                missingFontBanner.postDelayed({
                    // The fallback runs only if no newer state replaced the success key in the
                    // meantime, so it cannot overwrite a later banner.
                    if (currentFontBannerKey == bannerKey) {
                        currentFontBannerKey =
                            "missing:${currentMissingFonts.joinToString("|") { lowercaseFontName(it) }}"
                        if (currentMissingFonts.isEmpty()) missingFontBanner.hide()
                        else missingFontBanner.showMissing(currentMissingFonts)
                    }
                }, 1_800)
            }
            currentMissingFonts.isNotEmpty() -> missingFontBanner.showMissing(currentMissingFonts)
            else -> missingFontBanner.hide()
        }
    }

    internal fun renderUiState(s: EditorUiState) {
        // Returns early when the view is gone, because every line below touches a view.
        if (!hasLiveView()) return
        val edit = s.mode == EditorMode.EDIT
        val proofrOn = viewModel.proofreadReview.value != null
        // Rời Chỉnh sửa → khôi phục zoom tự động.
        if (lastEditMode && !edit) {
            // Runs once, on the render where edit mode ends.
            docView.restoreAutoZoom()
        }
        lastEditMode = edit
        topbar.setTitleText(s.title)
        topbar.setEditMode(edit)
        readingToolbar.setReading(!edit)
        docView.setEditable(edit)
        docView.setViewModeValue(s.viewMode)
        // Chỉ đặt lại zoom khi lệch thật sự so với zoom hiện tại của docView.
        if (kotlin.math.abs(s.zoom - docView.currentZoom()) > 0.004f) {
            // The 0.004 tolerance skips rounding noise: a state zoom of 1.000 against a view zoom
            // of 0.998 makes no call, while 1.25 against 1.0 sets 1.25.
            docView.setZoomExternal(s.zoom)
        }
        // The table bar is only hidden here. Showing it is left to updateTableBar.
        quickbar.visibility = if (edit) View.VISIBLE else View.GONE
        if (!edit) tablebar.visibility = View.GONE
        quickbarHair.visibility = if (edit) View.VISIBLE else View.GONE
        quickbar.setRibbonOpen(s.ribbonOpen)
        val ribbonOpenEdit = edit && s.ribbonOpen
        if (ribbonOpenEdit && !lastRibbonOpen) {
            // Vừa mở Định dạng: vẽ lại tab hiện tại và phản ánh vùng chọn.
            ribbon.renderTab(ribbon.currentTab)
            ribbon.reflect(viewModel.selState.value)
        }
        lastRibbonOpen = ribbonOpenEdit
        // The ribbon shows only when editing and open, so an open flag outside edit mode keeps it
        // hidden.
        ribbon.visibility = if (ribbonOpenEdit) View.VISIBLE else View.GONE
        ribbon.reflectUi(s)

        // The chip gives way to editing, proofreading, read aloud and the visible native ad.
        viewChip.visibility = if (edit || proofrOn || readAloudActive || nativeAdInViewport)
            View.GONE else View.VISIBLE
        // Chip gợi ý chế độ còn lại: PRINT → reflow, ngược lại → print.
        if (s.viewMode == DocViewMode.PRINT) {
            // The icon and label name the mode the chip switches to, not the current one.
            viewChipIcon.setImageResource(com.sysafen.ezteditor.core.ui.R.drawable.ic_phone_view)
            viewChipLabel.text = getString(R.string.ed_view_reflow)
        } else {
            viewChipIcon.setImageResource(com.sysafen.ezteditor.core.ui.R.drawable.ic_pagesetup)
            viewChipLabel.text = getString(R.string.ed_view_print)
        }
        // Pill nằm cao hơn khi Chỉnh sửa.
        val pillLp = pill.layoutParams as FrameLayout.LayoutParams
        // The pill's bottom margin is 26 dp in edit mode and 16 dp otherwise.
        pillLp.bottomMargin = dp(if (edit) 26f else 16f)
        pill.layoutParams = pillLp

        pill.text = pillText(s)
        // In these states any pending hide is cancelled and the pill is hidden at once. Otherwise
        // its visibility is left as showPill set it.
        if (readAloudActive || proofrOn || nativeAdInViewport ||
            s.ribbonOpen || s.viewMode != DocViewMode.PRINT
        ) {
            pill.removeCallbacks(hidePillRunnable)
            pill.visibility = View.GONE
        }
        // The hint needs every condition at once: not dismissed, eligible, at least one
        // suggestion, and no editing, proofreading, read aloud, native ad or open ribbon.
        smartHint.visibility = if (
            !smartHintDismissed && smartHintEligible && smartSuggestionCount > 0 &&
            !edit && !proofrOn && !readAloudActive && !nativeAdInViewport && !s.ribbonOpen
        ) View.VISIBLE else View.GONE

        openSpinner.visibility = if (s.loading) View.VISIBLE else View.GONE
        // A selection bar left over from editing is hidden as soon as the editor leaves edit mode.
        if (!edit) hideSelbar()

        val find = viewModel.findState.value
        // The find bar is redrawn with the edit flag on every UI render, so its replace controls
        // follow the mode.
        findBar.render(
            find.current, find.count, find.label,
            find.busy, edit, find.limitReached,
        )
    }

    /**
     * Shares a fresh snapshot of the current document.
     */
    private fun shareCurrentDocument() {
        viewLifecycleOwner.lifecycleScope.launch {
            // A missing snapshot throws with a message, so it ends in the same failure toast as
            // any other error.
            val result = runCatching {
                val doc = viewModel.smartDocumentSnapshot(SmartActionId.COMPATIBILITY)
                    ?: error("Cannot prepare the document.")
                // The snapshot is wrapped as the output of the compatibility action, which is the
                // form the navigator shares.
                SmartActionOutput(
                    absolutePath = doc.absolutePath,
                    displayName = doc.displayName,
                    mimeType = doc.mimeType,
                    actionId = SmartActionId.COMPATIBILITY,
                )
            }
            result
                .onSuccess { shareSmartActionOutput(it) }
                .onFailure { showToast(it.message ?: "Cannot share this document.", 3500L) }
        }
    }

    /**
     * Bottom sheet with all secondary actions.
     */
    private fun showOverflowMenu() {
        // The rows without a file name run their steps through EditorFragmentSupplier (and the
        // smart-tools row through EditorFragmentGetter), by kind.
        val fmt = viewModel.saveExt()
        // The title is the base file name for every download item.
        val name = viewModel.uiState.value.title
        val buttonSet = ArrayList<SheetMenuItem>()
        // The current save format is left out of these three downloads. For example, saveExt
        // "docx" offers only ODT and HWPX here; PDF is always offered, further down.
        if (fmt != "docx") buttonSet += SheetMenuItem(CoreUiR.drawable.ic_download, getString(R.string.ed_menu_dl_docx), onClick = EditorFragmentAction(this, name, 1) as () -> Unit)
        if (fmt != "odt")  buttonSet += SheetMenuItem(CoreUiR.drawable.ic_download, getString(R.string.ed_menu_dl_odt), onClick = EditorFragmentAction(this, name, 3) as () -> Unit)
        if (fmt != "hwpx") buttonSet += SheetMenuItem(CoreUiR.drawable.ic_download, getString(R.string.ed_menu_dl_hwpx), onClick = EditorFragmentAction(this, name, 4) as () -> Unit)
        // Undo and redo head the menu only in edit mode.
        val urZ = if (viewModel.uiState.value.mode == EditorMode.EDIT) listOfNotNull(
            SheetMenuItem(CoreUiR.drawable.ic_undo, getString(R.string.cd_undo), onClick = EditorFragmentSupplier(this, 2) as () -> Unit),
            SheetMenuItem(CoreUiR.drawable.ic_redo, getString(R.string.cd_redo), onClick = EditorFragmentSupplier(this, 3) as () -> Unit),
        ) else emptyList()
        // The menu's order is: undo and redo, open, new, save, save as, protection, print, the
        // downloads, PDF, smart tools, find and replace, read aloud, page setup and word count.
        val list = urZ + listOfNotNull(
            SheetMenuItem(CoreUiR.drawable.ic_open, getString(R.string.ed_menu_open)) {
            // The ad bridge is told before the document picker opens.
            ExternalOpenAdsBridge.pendingOpenAds()
            // octet-stream is accepted as well, so files that the provider reports without a
            // specific type can still be picked.
            openDocLauncher.launch(
                arrayOf(
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/msword",
                    "application/vnd.oasis.opendocument.text",
                    "application/hwp+zip",
                    "text/plain",
                    "application/haansofthwp",
                    "application/x-hwp",
                    "application/vnd.hancom.hwp",
                    "application/octet-stream",
                )
            )
        },
            SheetMenuItem(CoreUiR.drawable.ic_newdoc, getString(R.string.ed_menu_new)) { viewModel.newDoc() },
            null,
            SheetMenuItem(CoreUiR.drawable.ic_save, getString(R.string.ed_menu_save)) { viewModel.saveCurrent() },
            SheetMenuItem(CoreUiR.drawable.ic_download, getString(R.string.ed_menu_save_as_dyn, fmt), onClick = EditorFragmentSupplier(this, 6) as () -> Unit),
            SheetMenuItem(CoreUiR.drawable.ic_lock, getString(CoreUiR.string.protect_title), onClick = EditorFragmentSupplier(this, 7) as () -> Unit),
            SheetMenuItem(null, getString(com.sysafen.ezteditor.R.string.ed_menu_print), onClick = EditorFragmentSupplier(this, 8) as () -> Unit),
        ) + buttonSet + listOfNotNull(
            SheetMenuItem(CoreUiR.drawable.ic_download, getString(R.string.ed_menu_dl_pdf), onClick = EditorFragmentAction(this, name, 2) as () -> Unit),
            null,
            SheetMenuItem(CoreUiR.drawable.ic_tools_grid, getString(SmartActionsR.string.smart_tools), onClick = EditorFragmentGetter(this, 29) as () -> Unit),
            SheetMenuItem(CoreUiR.drawable.ic_search, getString(CoreUiR.string.find_replace_title), onClick = EditorFragmentSupplier(this, 1) as () -> Unit),
            SheetMenuItem(CoreUiR.drawable.ic_read_aloud, getString(R.string.ed_read_aloud), onClick = EditorFragmentSupplier(this, 17) as () -> Unit),
            SheetMenuItem(CoreUiR.drawable.ic_pagesetup, getString(R.string.ed_page_setup_menu), onClick = EditorFragmentSupplier(this, 5) as () -> Unit),
            SheetMenuItem(CoreUiR.drawable.ic_wordcount, getString(R.string.ed_word_count), onClick = EditorFragmentSupplier(this, 4) as () -> Unit),
        )
        EditorSheets.menu(requireContext(), null, list)
    }

    private fun showPill() {

        // While read aloud runs or the native ad is visible, the pill is hidden and any pending
        // hide is cancelled.
        if (readAloudActive || nativeAdInViewport) {
            pill.removeCallbacks(hidePillRunnable)
            pill.visibility = View.GONE
            return
        }
        val ui = viewModel.uiState.value
        // The pill shows only in print view with the ribbon closed. In other states this call
        // leaves it as it is.
        if (ui.viewMode == DocViewMode.PRINT && !ui.ribbonOpen) {
            pill.text = pillText(ui)
            pill.visibility = View.VISIBLE
            // Any running fade is cancelled and alpha is set back to 1, so a pill that was fading
            // out shows fully again.
            pill.animate().cancel()
            pill.alpha = 1f
            pill.removeCallbacks(hidePillRunnable)
            // Each call restarts the 1400 ms timer, so continuous scrolling keeps the pill up
            // until 1.4 s after the last scroll.
            pill.postDelayed(hidePillRunnable, 1400)
        }
    }

    private fun requestDocumentKeyboard(fromPickerClose: Boolean = false) {
        // The view is made editable before the keyboard is requested, so the input connection
        // accepts text.
        docView.setEditable(true)
        // The shouldShow check is passed as a lambda, so the live-view and edit-mode test is
        // evaluated against the state at that point, not only at the time of the call.
        ImeFocusCompat.show(
            target = docView,
            shouldShow = {
                hasLiveView() &&
                    viewModel.uiState.value.mode == EditorMode.EDIT
            },
            onShown = {
                if (fromPickerClose && hasLiveView()) {
                    // After a picker closes, the caret overlay is refreshed and the view zooms to
                    // the caret once the keyboard is up.
                    val caret = viewModel.caretRect.value
                    docView.setCaretRect(caret)
                    docView.autoEditZoomToCaret(caret)
                }
            },
        )
    }

    private fun restoreDocumentKeyboardAfterPicker(restored: Boolean) {
        // Nothing happens when the keyboard was not up before the picker or when the view is gone.
        if (!restored || !hasLiveView()) return
        // With the ribbon open, the ribbon is closed and the keyboard is not requested.
        if (viewModel.uiState.value.ribbonOpen) {
            viewModel.toggleRibbon(false)
            return
        }
        requestDocumentKeyboard()
    }

    // --- Toasts -----------------------------------------------------------

    /** Shows one non-blocking toast with [text], auto-removed after [durationMs]. */
    fun showToast(text: String, durationMs: Long = 3800L) {
        // Without a context or a view, the toast is dropped silently.
        val context = context ?: return
        if (view == null) return
        val chip = TextView(context).apply {
            this.text = text
            setTextColor(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.on_primary))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setBackgroundResource(com.sysafen.ezteditor.core.ui.R.drawable.bg_toast)
            val padH = dp(14f)
            val padV = dp(11f)
            setPadding(padH, padV, padH, padV)
        }
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = dp(8f) }
        // Each toast is appended below the earlier ones, with an 8 dp gap.
        toasts.addView(chip, params)
        // The removal is posted on the chip itself, so every chip keeps its own duration. For
        // example, a 5200 ms error toast outlasts a 3800 ms one added after it.
        chip.postDelayed({ toasts.removeView(chip) }, durationMs)
    }

    private fun showTableVerticalAlignMenu() {
        EditorSheets.menu(requireContext(), getString(R.string.ed_table_vertical_align), listOf(
            SheetMenuItem(null, getString(R.string.ed_table_align_top), onClick = EditorFragmentGetter(this, 23) as () -> Unit),
            SheetMenuItem(null, getString(R.string.ed_table_align_middle), onClick = EditorFragmentGetter(this, 24) as () -> Unit),
            SheetMenuItem(null, getString(R.string.ed_table_align_bottom), onClick = EditorFragmentGetter(this, 25) as () -> Unit),
        ))
    }

    private fun showTableFormatMenu() {
        // Without a table selection there is no menu. The context is captured here, and the border
        // and repeat-header rows act on it.
        val ctx = viewModel.tableSel.value?.context ?: return
        EditorSheets.menu(requireContext(), getString(R.string.ed_table_format_title), listOf(
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_highlight, getString(R.string.ed_table_fill), onClick = EditorFragmentGetter(this, 26) as () -> Unit),
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_align_center, getString(R.string.ed_table_vertical_align), onClick = EditorFragmentGetter(this, 27) as () -> Unit),
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_align_left, getString(R.string.ed_table_alignment), onClick = EditorFragmentSupplier(this, 27) as () -> Unit),
            SheetMenuItem(
                com.sysafen.ezteditor.core.ui.R.drawable.ic_table,
                getString(if (ctx.bordersVisible) R.string.ed_table_hide_borders else R.string.ed_table_show_borders),
            ) {
                // Sets the opposite of the border state shown in the row's label, so the row
                // always reads as the action it performs.
                viewModel.setTableBorders(!ctx.bordersVisible)
            },
            SheetMenuItem(
                com.sysafen.ezteditor.core.ui.R.drawable.ic_table_row_above,
                getString(if (ctx.repeatHeader) R.string.ed_table_stop_repeat_header else R.string.ed_table_repeat_header),
            ) {
                viewModel.setTableRepeatHeader(!ctx.repeatHeader)
            },
            null,
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_clear, getString(R.string.ed_table_clear_format), onClick = EditorFragmentGetter(this, 28) as () -> Unit),
        ))
    }

    private fun showTableAlignmentMenu() {
        EditorSheets.menu(requireContext(), getString(R.string.ed_table_alignment), listOf(
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_align_left, getString(R.string.ed_table_align_left), onClick = EditorFragmentGetter(this, 2) as () -> Unit),
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_align_center, getString(R.string.ed_table_align_center), onClick = EditorFragmentGetter(this, 3) as () -> Unit),
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_align_right, getString(R.string.ed_table_align_right), onClick = EditorFragmentGetter(this, 4) as () -> Unit),
        ))
    }

    private fun showTableDeleteMenu() {
        val sel = viewModel.tableSel.value ?: return
        val items = mutableListOf<SheetMenuItem>()
        // Row delete needs a regular grid with more than one row. For example, a single-row table
        // offers only the column delete (if it has more than one column) and the whole-table
        // delete.
        if (sel.context.regularGrid && sel.context.rowCount > 1) {
            items.add(SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_row_below, getString(R.string.ed_table_delete_row), onClick = EditorFragmentGetter(this, 5) as () -> Unit))
        }
        if (sel.context.regularGrid && sel.context.columnCount > 1) {
            items.add(SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_col_right, getString(R.string.ed_table_delete_column), onClick = EditorFragmentGetter(this, 6) as () -> Unit))
        }
        // Deleting the whole table is offered for every table selection.
        items.add(SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_delete, getString(R.string.ed_table_delete_all), onClick = EditorFragmentGetter(this, 7) as () -> Unit))
        EditorSheets.menu(requireContext(), getString(R.string.ed_table_more_title), items)
    }

    private fun showTableInsertMenu() {
        val sel = viewModel.tableSel.value ?: return
        // In a regular grid, all four inserts are offered. They use EditorFragmentGetter kinds 8
        // to 11.
        val items = if (sel.context.regularGrid) {
            listOf(
                SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_row_above, getString(R.string.ed_table_insert_row_above), onClick = EditorFragmentGetter(this, 8) as () -> Unit),
                SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_row_below, getString(R.string.ed_table_insert_row_below), onClick = EditorFragmentGetter(this, 9) as () -> Unit),
                SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_col_left, getString(R.string.ed_table_insert_column_left), onClick = EditorFragmentGetter(this, 10) as () -> Unit),
                SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_col_right, getString(R.string.ed_table_insert_column_right), onClick = EditorFragmentGetter(this, 11) as () -> Unit),
            )
        } else {
            // Irregular grids get no row/column inserts, only an explanatory
            // entry without an action.
            listOf(SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table, getString(R.string.ed_table_complex_rejected)))
        }
        EditorSheets.menu(requireContext(), getString(R.string.ed_table_insert_title), items)
    }

    private fun showTableSelectMenu() {
        EditorSheets.menu(requireContext(), getString(R.string.ed_table_select_title), listOf(
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table, getString(R.string.ed_table_select_cell), onClick = EditorFragmentGetter(this, 12) as () -> Unit),
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_row_below, getString(R.string.ed_table_select_row), onClick = EditorFragmentGetter(this, 13) as () -> Unit),
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_col_right, getString(R.string.ed_table_select_column), onClick = EditorFragmentGetter(this, 14) as () -> Unit),
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table, getString(R.string.ed_table_select_all), onClick = EditorFragmentGetter(this, 15) as () -> Unit),
        ))
    }

    private fun showTableStyleMenu() {
        EditorSheets.menu(requireContext(), getString(R.string.ed_table_style_title), listOf(
            SheetMenuItem(
                com.sysafen.ezteditor.core.ui.R.drawable.ic_clear,
                getString(R.string.ed_table_style_plain),
                getString(R.string.ed_table_style_plain_sub),
                onClick = EditorFragmentGetter(this, 16) as () -> Unit,
            ),
            SheetMenuItem(
                com.sysafen.ezteditor.core.ui.R.drawable.ic_table,
                getString(R.string.ed_table_style_grid),
                getString(R.string.ed_table_style_grid_sub),
                onClick = EditorFragmentGetter(this, 17) as () -> Unit,
            ),
            SheetMenuItem(
                com.sysafen.ezteditor.core.ui.R.drawable.ic_table,
                getString(R.string.ed_table_style_header),
                getString(R.string.ed_table_style_header_sub),
                onClick = EditorFragmentGetter(this, 18) as () -> Unit,
            ),
            SheetMenuItem(
                com.sysafen.ezteditor.core.ui.R.drawable.ic_table,
                getString(R.string.ed_table_style_banded),
                getString(R.string.ed_table_style_banded_sub),
                onClick = EditorFragmentGetter(this, 19) as () -> Unit,
            ),
            SheetMenuItem(
                com.sysafen.ezteditor.core.ui.R.drawable.ic_highlight,
                getString(R.string.ed_table_style_accent),
                getString(R.string.ed_table_style_accent_sub),
                onClick = EditorFragmentGetter(this, 20) as () -> Unit,
            ),
        ))
    }

    internal fun stopReadAloud(clearHighlight: Boolean = true) {
        // Computed before anything is cleared, so the highlight is cleared only when something was
        // playing, loading or listed.
        val wasActive = readAloudActive || readAloudLoading || readAloudParagraphs.isNotEmpty()
        // Incrementing the request makes every pending callback from the old reading see a
        // mismatch.
        readAloudRequest++
        readAloudLoading = false
        readAloudActive = false
        readAloudParagraphs = emptyList()
        // Every field is checked for initialisation, so this method can be called before
        // onViewCreated has run or after the view is gone.
        if (::readAloudController.isInitialized) readAloudController.stop()
        val liveView = hasLiveView()
        if (liveView && ::readAloudBar.isInitialized) readAloudBar.setVisibility(View.GONE)
        // The highlight is cleared in the fragment's lifecycle scope, not the view's, so the clear
        // can run while no view exists.
        if (clearHighlight && wasActive) lifecycleScope.launch { viewModel.clearReadAloudHighlight() }
        // Re-renders so the chip, pill and hint that read aloud hid can return.
        if (liveView && ::docView.isInitialized) renderUiState(viewModel.uiState.value)
    }

    /** Hides the read-aloud bar left showing after playback stopped. */
    private fun closeReadAloudBar() {
        // Hides the bar only. Reading state and highlight are left as they are.
        readAloudBar.visibility = View.GONE
    }

    /** The view chip's choice between print view and reflow view, the current one first ticked by its sub label. */
    private fun showViewModeOptions() {
        val current = viewModel.uiState.value.viewMode
        EditorSheets.menu(requireContext(), null, listOf(
            SheetMenuItem(null, getString(R.string.ed_view_print), if (current == DocViewMode.PRINT) "✓" else null, onClick = EditorFragmentGetter(this, 21) as () -> Unit),
            SheetMenuItem(null, getString(R.string.ed_view_reflow), if (current == DocViewMode.REFLOW) "✓" else null, onClick = EditorFragmentGetter(this, 22) as () -> Unit),
        ))
    }

    private fun syncDocumentOverlaysFromState() {
        // Re-applies the caret, selection, image and table overlays from the view model's current
        // values, after the view was reset for a new document.
        docView.setCaretRect(viewModel.caretRect.value)
        docView.setSelectionRectsValue(viewModel.selectionRects.value)
        docView.setImageSelectionRect(viewModel.imageSel.value?.rect)
        docView.setTableSelectionValue(viewModel.tableSel.value)
    }

    private fun trackAction(action: String) {
        // All analytics actions here use the same screen and feature names, with only the action
        // varying.
        DocumentAnalytics.action("wordviewer", "office_editor", action)
    }

    /**
     * The document view was laid out again. The image and table bars float over their selection
     * at positions taken from the old size, so a changed size places them again; the width-driven
     * relayout is the other layout listener's.
     */
    private fun onViewLayoutChanged(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        // A pass where neither the width nor the height changed leaves the bars where they are.
        if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) return
        updateImageBar(viewModel.imageSel.value)
        updateTableBar(viewModel.tableSel.value)
    }

    internal fun updateImageBar(sel: ImageSel?) {
        val editing = viewModel.uiState.value.mode == EditorMode.EDIT
        // Without a selected image, or outside edit mode, the bar is hidden and no position is
        // computed.
        if (sel == null || !editing) {
            if (imagebar.visibility != View.GONE) imagebar.visibility = View.GONE
            return
        }
        // Charts are selected like images, but their replace button is disabled.
        imagebar.setReplaceEnabled(!sel.isChart)
        imagebar.visibility = View.VISIBLE
        // Positioned in a post so the bar's width and height are measured.
        imagebar.post {
            val vx = docView.stripToViewX(sel.rect[0])
            val vyTop = docView.stripToViewY(sel.rect[1])
            val margin = dp(8f).toFloat()
            // Clamped inside the container with an 8 dp margin. For example, with a container of
            // 1080 px, a bar of 400 px and a margin of 22 px, x stays between 22 and 658. A bar
            // wider than the container stays at the margin.
            imagebar.translationX = vx.coerceIn(
                margin,
                (docContainer.width - imagebar.width - margin).coerceAtLeast(margin),
            )
            // The bar sits 12 dp above the image's top. If that puts it less than 6 dp from the
            // top, it is pinned at 6 dp.
            imagebar.translationY = (vyTop - imagebar.height - dp(12f)).let {
                if (it < dp(6f)) dp(6f).toFloat() else it
            }
        }
    }

    internal fun updateNativeAdEligibility(nativeAdEligible: Boolean) {
        // Suppression follows eligibility at once. The load runs only when eligible, and
        // loadNativeAd still ensures a single load.
        this.nativeAdEligible = nativeAdEligible
        updateNativeAdSuppression()
        if (nativeAdEligible) loadNativeAd()
    }

    private fun updateNativeAdSuppression() {
        if (::nativeAdSlot.isInitialized) {
            nativeAdSlot.setSuppressed(!nativeAdEligible)
        }
    }

    internal fun updateSelbar(rects: FloatArray) {
        val editing = viewModel.uiState.value.mode == EditorMode.EDIT
        val tableType = viewModel.tableSel.value?.scope
        val hasTableSel = tableType != null && tableType != TableSelectionScope.CARET
        // Hidden outside edit mode, when there is no rect (fewer than 4 floats), or when a table
        // selection wider than the caret is active, where the table bar takes over.
        if (!editing || rects.size < 4 || hasTableSel) {
            hideSelbar()
            return
        }
        selbar.visibility = View.VISIBLE
        selbar.post {
            val vx = docView.stripToViewX(rects[0])
            val vyTop = docView.stripToViewY(rects[1])
            val margin = dp(8f).toFloat()
            selbar.translationX = vx.coerceIn(
                margin,
                (docContainer.width - selbar.width - margin).coerceAtLeast(margin),
            )
            // The bar is placed 46 dp above the first rect's top, and never less than 6 dp from
            // the container's top.
            selbar.translationY = (vyTop - dp(46f)).let { if (it < dp(6f)) dp(6f).toFloat() else it }
        }
    }

    internal fun updateTableBar(sel: TableSel?) {
        val editing = viewModel.uiState.value.mode == EditorMode.EDIT
        val hasTextSelection = viewModel.selectionRects.value.size >= 4
        val keepTextSelection = hasTextSelection && sel?.scope == TableSelectionScope.CARET
        // Hidden without a selection, outside edit mode, while text is selected inside a table
        // cell (caret scope), while an image is selected, or when the caret rect has fewer than 4
        // floats.
        if (sel == null || !editing || keepTextSelection || viewModel.imageSel.value != null || sel.caretRect.size < 4) {
            if (tablebar.visibility != View.GONE) tablebar.visibility = View.GONE
            return
        }
        // Rows and columns are shown 1-based. For example, context row 0 and column 2 give cell
        // "1, 3".
        val status = when (sel.scope) {
            TableSelectionScope.CARET,
            TableSelectionScope.CELL,
            -> getString(
                R.string.ed_table_status_cell,
                sel.context.row + 1,
                sel.context.column + 1,
            )
            TableSelectionScope.ROW -> getString(R.string.ed_table_status_row, sel.context.row + 1)
            TableSelectionScope.COLUMN -> getString(R.string.ed_table_status_column, sel.context.column + 1)
            TableSelectionScope.TABLE -> getString(R.string.ed_table_status_all)
        }
        tablebar.setStatus(status)
        // The bar learns the scope and the grid's shape, so it can offer only the actions that fit
        // them.
        tablebar.bind(
            sel.scope,
            sel.context.regularGrid,
            sel.context.rowCount,
            sel.context.columnCount,
        )
        tablebar.visibility = View.VISIBLE
        tablebar.post {
            // The rect is x, y, width, height in strip coordinates. The scope's rect is used when
            // present, and the caret's otherwise.
            val rect = sel.scopeRects.takeIf { it.size >= 4 } ?: sel.caretRect
            val centerX = docView.stripToViewX(rect[0] + rect[2] * 0.5f)
            val top = docView.stripToViewY(rect[1])
            val bottom = docView.stripToViewY(rect[1] + rect[3])
            val margin = dp(8f).toFloat()
            // The bar is centred over the rect, then clamped inside the container with an 8 dp
            // margin.
            tablebar.translationX = (centerX - tablebar.width / 2f).coerceIn(
                margin,
                (docContainer.width - tablebar.width - margin).coerceAtLeast(margin),
            )
            val above = top - tablebar.height - dp(12f)
            val below = bottom + dp(12f)
            val maxY = (docContainer.height - tablebar.height - dp(6f)).toFloat()
            // Prefer above the selection, then below it, else pinned to the bottom edge.
            tablebar.translationY = when {
                // For example, with the selection's top at 30 px the above position is negative,
                // so the bar goes 12 dp below the selection's bottom if it fits, and otherwise it
                // is pinned at maxY.
                above >= dp(6f) -> above
                below <= maxY -> below
                else -> maxY
            }
        }
    }

    override fun enterEditMode() {
        // Read aloud stops even when the editor is already in edit mode.
        stopReadAloud()
        if (viewModel.uiState.value.mode == EditorMode.EDIT) return
        viewModel.setMode(EditorMode.EDIT)
    }

    override fun enterReadMode() {
        // Already reading means no call, so the view model sees no redundant mode change.
        if (viewModel.uiState.value.mode == EditorMode.READ) return
        viewModel.setMode(EditorMode.READ)
    }

    /** 0 left, 1 centre, 2 right, 3 justified, each through its own step. */
    override fun onAlign(which: Int) = when (which) {
        0 -> onAlignLeftTapped(this)
        1 -> onAlignCenterTapped(this)
        2 -> onAlignRightTapped(this)
        3 -> alignJustified(this)
        else -> viewModel.setAlign(which)
    }

    // region IME bridge

    override fun imeCommit(text: String) = viewModel.imeCommit(text)

    /**
     * The IME bridge methods pass straight to the view model, which owns the text and composition
     * state.
     */
    override fun imeBackspace() = viewModel.imeBackspace()

    override fun imeEnter() = viewModel.imeEnter()

    override fun imeSetComposing(text: String) = viewModel.imeSetComposing(text)

    override fun imeFinishComposing() = viewModel.imeFinishComposing()

    // endregion

    // region SmartActionsHost

    override suspend fun insertOutline(outline: SmartOutline): SmartActionMutationResult =
        viewModel.insertOutline(outline)

    /**
     * Only inflates the layout. All lookups and wiring happen in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.editor_fragment, container, false)

    override fun onDestroyView() {
        // Stop read-aloud and detach ad and reading callbacks before the view goes away.
        readAloudRequest++
        if (this::readAloudController.isInitialized) readAloudController.shutdown()
        // The request number was incremented above, so any callback still queued from the
        // shut-down controller is ignored.
        readAloudActive = false
        readAloudLoading = false
        readAloudParagraphs = emptyList()
        // The fragment's scope is used because the view's scope ends with this call.
        lifecycleScope.launch { viewModel.clearReadAloudHighlight() }
        if (this::nativeAdSlot.isInitialized) {
            // The slot's links to the document view are cut before the slot is cleared.
            nativeAdSlot.onSlotMetricsChanged = null
            nativeAdSlot.scrollGestureTarget = null
            nativeAdSlot.clear()
        }
        if (this::bannerAdSlot.isInitialized) bannerAdSlot.clear()
        // These flags are reset, so a recreated view loads its native ad again and starts with the
        // banner unsuppressed.
        nativeAdRequested = false
        nativeAdInViewport = false
        nativeAdEligible = false
        if (this::docView.isInitialized) {
            // The document view's callbacks into this fragment are cleared, so they cannot reach
            // views that no longer exist.
            docView.onReadingScroll = null
            docView.onReadingInteractionStart = null
            docView.onReadingInteractionEnd = null
            docView.onEndContentVisibilityChanged = null
            docView.endContentView = null
        }
        super.onDestroyView()
    }

    override fun onStop() {
        // Reading pauses, and is not stopped, so its position and state survive going to the
        // background.
        if (this::readAloudController.isInitialized) readAloudController.pause()
        super.onStop()
    }

    override fun onScrolled(dx: Float, dy: Float) {
        // Every scroll shows the pill again and restarts its 1.4 s timer.
        viewModel.onScroll(dx, dy)
        showPill()
    }

    override fun onTap(x: Float, y: Float) {
        // Outside edit mode a tap toggles the reading toolbar.
        if (viewModel.uiState.value.mode != EditorMode.EDIT) readingToolbar.toggle()
        // The reading toolbar toggles even when the tap then lands on a proofread mark. Such a tap
        // is consumed and goes no further.
        if (viewModel.onProofreadTap(x, y)) return
        // Any other tap goes to the view model as a normal document tap.
        viewModel.onTapAt(x, y)
    }

    override fun onLongPress(x: Float, y: Float) = viewModel.onLongPressAt(x, y)

    override fun onDoubleTap(x: Float, y: Float) = viewModel.onDoubleTapAt(x, y)

    override fun onHandleDrag(isStart: Boolean, x: Float, y: Float) = viewModel.onHandleDrag(isStart, x, y)

    override fun onImageMoveTo(x: Float, y: Float) = viewModel.imageMoveTo(x, y)

    override fun onImageResize(x: Float, y: Float, w: Float, h: Float) = viewModel.imageResizeTo(x, y, w, h)

    override fun onTableSelect(scope: TableSelectionScope) = viewModel.selectTableScope(scope)

    override fun onBold() = viewModel.toggleBold()

    override fun onItalic() = viewModel.toggleItalic()

    override fun onUnderline() = viewModel.toggleUnderline()

    override fun onStrike() = onStrikethroughTapped(this)

    override fun onClearFormatting() = onClearFormattingTapped(this)

    override fun onTextColor() = onTextColorTapped(this)

    override fun onBgColor() = onHighlightTapped(this)

    override fun onFontMenu() {
        val ctx = requireContext()
        // The formatting target is captured before the picker opens, so the chosen font applies to
        // the selection as it was at this point.
        val target = viewModel.snapshotTextFormattingTarget()
        // Whether the keyboard is, or just was, visible.
        val ime = ViewCompat.getRootWindowInsets(docView)?.isVisible(WindowInsetsCompat.Type.ime()) == true
            || imeWasVisible
        // The system font repository is initialised before its recent names and its state flow are
        // read.
        SystemFontRepository.initialize(ctx)
        // The picker is given the current font, the document's fonts and the recent fonts. It
        // watches the combined system and Google font states, its download action requests one
        // font, and closing it brings the keyboard back if it was up.
        FontPickerSheet.show(
            ctx,
            FontPickerOptions(
                getString(R.string.ed_font),
                getString(R.string.ed_font_default),
                getString(R.string.ed_font_equiv),
                viewModel.selState.value.fontName,
                viewModel.documentFonts.value,
                SystemFontRepository.recentFontNames(ctx),
                ContextCompat.getColor(ctx, com.sysafen.ezteditor.core.ui.R.color.wblue)
            ),
            combine(SystemFontRepository.state, GoogleFontRepository.state) { system, google ->
                FontPickerSnapshotCombiner().combine(system, google)
            },
            { entry: FontEntry -> downloadFont(ctx, entry) },
            { if (ime) docView.showKeyboard() },
        ) { entry: FontEntry? ->
            applyPickedFont(target, ctx, entry)
        }
    }

    override fun onStyle(index: Int) = viewModel.setTag(index)

    override fun onInsertImage() = onInsertImageTapped(this)

    override fun onInsertTable() = insertTableFromPicker(this)

    override fun onInsertLink() = onInsertLinkTapped(this)

    override fun onInsertRule() = insertHorizontalRule(this)

    override fun onInsertFootnote() = insertFootnoteAtCaret(this)

    override fun onInsertPageBreak() = onPageBreakTapped(this)

    override fun onInsertChart() = onInsertChartTapped(this)

    override fun onList(type: Int) = viewModel.toggleList(type)

    override fun onIndent(delta: Int) = viewModel.changeIndent(delta)

    override fun onLineSpacing(mult: Float) = viewModel.setLineSpacing(mult)

    /** The ribbon's A+ and A− (+1 and -1 point). */
    override fun onStepSize(delta: Int) = if (delta > 0) onIncreaseFontTapped(this) else onDecreaseFontTapped(this)

    /**
     * Passes straight to the view model, which inserts the page numbers.
     */
    override fun onQuickPageNumbers() = viewModel.quickPageNumbers()

    override fun onFitWidth() {
        fitCurrentPageWidth()
    }

    override fun onSetView(reflow: Boolean) = viewModel.setView(if (reflow) DocViewMode.REFLOW else DocViewMode.PRINT)

    override fun onPageSetup() {
        // Without document metadata the sheet starts from a default PageSetup. The result goes to
        // the view model unchanged.
        EditorSheets.pageSetup(requireContext(), viewModel.metaNow()?.pageSetup ?: PageSetup()) { newSetup -> viewModel.applyPageSetup(newSetup) }
    }

    override fun onEditHeader() = onHeaderFooterTapped(this)

    /**
     * Without metadata the footer sheet opens empty.
     */
    override fun onEditFooter() = openHeaderFooterSheet(true, viewModel.metaNow()?.footer ?: "")

    override fun onCloseRibbon() = viewModel.toggleRibbon(false)

    /**
     * The menu lists every ribbon tab. Choosing one runs EditorFragmentAction kind 0 with the
     * tab's id.
     */
    override fun onPickTab() {
        // Choosing a tab here shows it in the ribbon.
        EditorSheets.menu(requireContext(), getString(R.string.ed_pick_tab), RibbonView.TAB_IDS.map { id -> SheetMenuItem(null, getString(RibbonView.tabLabelRes(id)), onClick = EditorFragmentAction(this, id, 0) as () -> Unit) })
    }

    override fun onWordCount() {
        // Without document metadata there are no counts, and no sheet opens.
        val m = viewModel.metaNow() ?: return
        val ctx = requireContext()
        // Three rows: words, characters with spaces and characters without spaces, each formatted
        // with nf.
        val items = listOf(
            SheetMenuItem(null, label = "${nf.format(m.words)} ${getString(R.string.ed_wc_words)}",
                sub = getString(R.string.ed_wc_words)),
            SheetMenuItem(null, label = "${nf.format(m.chars)} ${getString(R.string.ed_wc_chars)}",
                sub = getString(R.string.ed_wc_chars_ws)),
            SheetMenuItem(null, label = "${nf.format(m.charsNS)} ${getString(R.string.ed_wc_chars)}",
                sub = getString(R.string.ed_wc_chars_ns)),
        )
        EditorSheets.menu(ctx, getString(R.string.ed_word_count), items)
    }

    override fun onZoomGesture(factor: Float) { viewModel.setZoom(factor) }

    /**
     * Percent to factor: 150 becomes 1.5.
     */
    override fun onZoomPercent(percent: Int) { viewModel.setZoom(percent / 100f) }

    override fun requestTile(docX: Float, docY: Float, docW: Float, docH: Float,
                             targetPx: Float, bmp: Bitmap, onPublished: Runnable) {
        // Tile rendering is left to the view model, which calls onPublished when it has finished
        // with the bitmap.
        viewModel.renderTile(docX, docY, docW, docH, targetPx, bmp, onPublished)
    }

    override suspend fun smartDocumentSnapshot(action: SmartActionId): SmartDocumentSnapshot? =
        viewModel.smartDocumentSnapshot(action)

    override suspend fun smartDocumentContext(): SmartDocumentContext? = viewModel.smartDocumentContext()

    override fun saveCurrentDocument() {
        viewModel.saveCurrent()
    }

    override fun startSpellcheckReview(session: SpellcheckReviewSession) {
        // Read aloud stops and the find bar closes before the review starts, so neither is left
        // over the review bar.
        stopReadAloud()
        if (findBar.isOpen) findBar.close()
        viewModel.startProofreadReview(session)
    }

    override fun shareSmartActionOutput(output: SmartActionOutput) {
        (activity as? SmartActionsNavigator)?.shareSmartActionOutput(output)
    }

    override fun openSmartActionOutput(output: SmartActionOutput) {
        (activity as? SmartActionsNavigator)?.openSmartActionOutput(output)
    }

    override fun textBeforeCursor(maxChars: Int): CharSequence = viewModel.textBefore(maxChars)

    override fun textAfterCursor(maxChars: Int): CharSequence = viewModel.textAfter(maxChars)

    /**
     * The keyboard's select all, copy, cut and paste run the matching steps of
     * EditorFragmentActionSupplier (kinds 2 to 5); other actions are left to the keyboard.
     */
    override fun onContextMenuAction(id: Int): Boolean {
        // Only the four clipboard actions are handled here. Returning false lets the keyboard
        // handle any other id.
        val kind = when (id) {
            android.R.id.selectAll -> 2
            android.R.id.copy -> 3
            android.R.id.cut -> 4
            android.R.id.paste -> 5
            else -> return false
        }
        EditorFragmentActionSupplier(this, kind).invoke()
        return true
    }

    override fun startReadAloud() {
        if (!hasLiveView()) return
        // A second start while reading pauses or resumes instead of restarting.
        if (readAloudActive) {
            readAloudController.togglePause()
            return
        }
        // A start while the reading is still loading is ignored.
        if (readAloudLoading) return
        readAloudLoading = true
        // Each reading takes the next request number. For example, a counter at 4 gives this
        // reading 5, and a stop or a later start moves it on.
        val requestId = ++readAloudRequest
        smartHintEligible = false
        smartHint.visibility = View.GONE
        // The loading runs in the view's scope, so it is cancelled if the view goes away first.
        viewLifecycleOwner.lifecycleScope.launch {
            loadReadAloud(requestId)
        }
    }

    override fun openDocumentTools() {
        openSmartActions(showSheet = true)
    }

    /**
     * Steps reached by name from the Java tables and the sheet callbacks. Each takes the fragment
     * explicitly and acts through its view model or views.
     */
    companion object {
        /** A missing font's name as the font banner keys spell it: lowercased in the root locale. */
        @JvmStatic
        fun lowercaseFontName(name: String): String = name.lowercase(Locale.ROOT)

        /** The table picker's choice: a table of [rows] by [cols] goes in at the caret. */
        @JvmStatic
        fun onTableSizeChosen(fragment: EditorFragment, rows: Int, cols: Int) {
            // Rows and columns arrive from the size picker as chosen.
            fragment.viewModel.insertTable(rows, cols)
        }

        /** The footnote sheet's apply: [text] becomes the text of the footnote [event] opened. */
        @JvmStatic
        fun onFootnoteEntered(fragment: EditorFragment, event: UiEvent.OpenFootnoteSheet, text: String) {
            // Passes the footnote id carried by the event, so the text goes to the footnote the
            // sheet was opened for, even if the caret has moved.
            fragment.viewModel.setFootnoteText(event.fnId, text)
        }

        /** The chart sheet's apply: [json] replaces the data of the chart [event] opened. */
        @JvmStatic
        fun onChartDataEntered(fragment: EditorFragment, event: UiEvent.OpenChartEditSheet, json: String) {
            // The chart's position is taken from the event, so the new data replaces the chart the
            // sheet was opened for.
            fragment.viewModel.updateChartJson(event.pos, json)
        }

        /**
         * The text-colour palette's pick: [argb] colours [target], the selection as it was when the
         * palette opened; the palette's default row (null) gives 0, the automatic colour.
         */
        @JvmStatic
        fun onFormattingValueSelected(fragment: EditorFragment, target: TextFormattingTarget?, argb: Int?) {
            fragment.viewModel.applyColor(argb ?: 0, target)
        }

        /** The tab picker's choice: the ribbon shows [tab] with the current selection's values. */
        @JvmStatic
        fun renderRibbonTab(fragment: EditorFragment, tab: String) {
            fragment.showRibbonTab(tab)
        }

        // The overflow menu's download items, as steps the Java table (EditorFragmentAction) runs by
        // its names. Each asks the system picker for a new file named [name] plus the format's
        // extension; ExternalOpenAdsBridge.pendingOpenAds() goes before every launcher that hands off
        // to a system picker.

        /** Downloads a DOCX copy of the document. */
        @JvmStatic
        fun downloadAsDocx(fragment: EditorFragment, name: String) {
            ExternalOpenAdsBridge.pendingOpenAds()
            // The picker proposes the title plus ".docx". Its result goes through the same
            // launcher as save as.
            fragment.createDocxLauncher.launch("$name.docx")
        }

        /** Downloads an ODT copy of the document. */
        @JvmStatic
        fun downloadAsOdt(fragment: EditorFragment, name: String) {
            ExternalOpenAdsBridge.pendingOpenAds()
            fragment.createOdtLauncher.launch("$name.odt")
        }

        /** Downloads an HWPX copy of the document. */
        @JvmStatic
        fun downloadAsHwpx(fragment: EditorFragment, name: String) {
            ExternalOpenAdsBridge.pendingOpenAds()
            fragment.createHwpxLauncher.launch("$name.hwpx")
        }

        /** Downloads a PDF copy of the document. */
        @JvmStatic
        fun downloadAsPdf(fragment: EditorFragment, name: String) {
            ExternalOpenAdsBridge.pendingOpenAds()
            // Unlike the other downloads, a cancelled PDF picker leaves a pending exit in place.
            fragment.createPdfLauncher.launch("$name.pdf")
        }

        /** The link sheet's apply: a link to [url] showing [label] goes in at the caret. */
        @JvmStatic
        fun onLinkEntered(fragment: EditorFragment, url: String, label: String) {
            // The sheet supplies the URL first and the label second. The view model takes the
            // label first.
            fragment.viewModel.insertLink(label, url)
        }

        // ===== Steps the Java tables run by kind =====
        // EditorFragmentSupplier (overflow menu, table bar, top bar, ribbon commands),
        // EditorFragmentGetter (the table menus, view chip and smart tools row) and
        // EditorFragmentActionSupplier (quick, selection and image bars, the keyboard's clipboard
        // actions, A+/A−, alignment) call these by name; the views hand them those tables, or,
        // for the ribbon's listener calls, the fragment calls the step itself.

        /** The top bar's search: the find bar opens on the last query, replace hidden. */
        @JvmStatic
        fun onFindSelected(fragment: EditorFragment) {
            fragment.trackAction("search")
            // Records the action, then opens the bar with the default of no replace.
            fragment.openFindReplace()
        }

        /** The overflow menu's find & replace: the bar opens with replace (in edit mode). */
        @JvmStatic
        fun onReplaceSelected(fragment: EditorFragment) {
            // The replace row shows only in edit mode. Here the query text also starts selected.
            fragment.openFindReplace(true)
        }

        /** The overflow menu's undo (shown in edit mode only). */
        @JvmStatic
        fun undoFromMenu(fragment: EditorFragment) {
            fragment.viewModel.undo()
        }

        /** The overflow menu's redo (shown in edit mode only). */
        @JvmStatic
        fun redoFromMenu(fragment: EditorFragment) {
            fragment.viewModel.redo()
        }

        /** The overflow menu's word count: a toast with the words and characters, when known. */
        @JvmStatic
        fun onWordCountSelected(fragment: EditorFragment) {
            // Without metadata nothing is shown. Otherwise the toast gives the words and the
            // characters, formatted with nf.
            val meta = fragment.viewModel.metaNow() ?: return
            fragment.showToast(
                fragment.getString(R.string.ed_words_toast, fragment.nf.format(meta.words), fragment.nf.format(meta.chars)),
                3800L,
            )
        }

        /** The overflow menu's page setup: the same sheet as the ribbon's. */
        @JvmStatic
        fun onPageSetupSelected(fragment: EditorFragment) {
            fragment.onPageSetup()
        }

        /** The overflow menu's save as: the system picker for a copy in the save format. */
        @JvmStatic
        fun onExportSelected(fragment: EditorFragment) {
            fragment.launchSaveAs()
        }

        /** The overflow menu's protection row: set or remove the document's password. */
        @JvmStatic
        fun protectFromMenu(fragment: EditorFragment) {
            // The dialog is told whether the document already has a password, so it can offer the
            // right choice.
            DocumentProtectionDialog.show(fragment.childFragmentManager, fragment.viewModel.hasDocumentPassword())
        }

        /**
         * The overflow menu's print: the document is exported as PDF into the cache and handed to
         * the system print service (as the PDF reader's print does); nothing happens while no
         * document is open. A failure to reach the print service drops the file and says why.
         */
        @JvmStatic
        fun onPrintSelected(fragment: EditorFragment) {
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                // If there is no snapshot, there is nothing to print.
                val file = fragment.viewModel.printSnapshot() ?: return@launch
                val activity = fragment.activity ?: return@launch
                try {
                    // A missing print service throws, so it ends in the same catch as a failure
                    // inside print.
                    val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager?
                        ?: throw IllegalStateException("Print service is unavailable")
                    ExternalOpenAdsBridge.pendingOpenAds()
                    printManager.print(
                        file.name,
                        PrintDocumentAdapterImpl(file, file.name, fragment.viewModel.metaNow()?.pageCount ?: 1),
                        null,
                    )
                } catch (failure: RuntimeException) {
                    // On failure the cached PDF is deleted. The toast gives the exception's
                    // message, or its class name when there is no message.
                    file.delete()
                    fragment.showToast(
                        fragment.getString(
                            com.sysafen.ezteditor.R.string.chrome_more_print_failed,
                            failure.message ?: failure.javaClass.simpleName,
                        ),
                        5200L,
                    )
                }
            }
        }

        /** The table bar's select: the selection grows to the caret's row. */
        @JvmStatic
        fun selectTableMenu(fragment: EditorFragment) {
            // Row scope is selected, so the table bar's select widens the selection to the caret's
            // row.
            fragment.viewModel.selectTableScope(TableSelectionScope.ROW)
        }

        /** The table bar's (and ribbon's) row above the current one. */
        @JvmStatic
        fun onInsertRowAbove(fragment: EditorFragment) {
            fragment.viewModel.insertTableRow(above = true)
        }

        /** The table bar's (and ribbon's) row below the current one. */
        @JvmStatic
        fun onInsertRowBelow(fragment: EditorFragment) {
            fragment.viewModel.insertTableRow(above = false)
        }

        /** The table bar's (and ribbon's) column left of the current one. */
        @JvmStatic
        fun onInsertColumnLeft(fragment: EditorFragment) {
            fragment.viewModel.insertTableColumn(left = true)
        }

        /** The table bar's (and ribbon's) column right of the current one. */
        @JvmStatic
        fun onInsertColumnRight(fragment: EditorFragment) {
            fragment.viewModel.insertTableColumn(left = false)
        }

        /** The table bar's (and ribbon's) delete: the whole table goes. */
        @JvmStatic
        fun onDeleteTable(fragment: EditorFragment) {
            fragment.viewModel.deleteTable()
        }

        /** The top bar's smart actions: the sheet opens, unless a proofread review is open. */
        @JvmStatic
        fun onSmartActionsTapped(fragment: EditorFragment) {
            fragment.trackAction("smart_actions")
            // While a proofread review is open, the action is recorded but no sheet opens.
            if (fragment.viewModel.proofreadReview.value == null) fragment.openSmartActions()
        }

        /**
         * The smart hint's open (the suggestions it counts include proofreading): existing
         * results are reopened when they can be; otherwise the document is analysed again once it
         * has rendered.
         */
        @JvmStatic
        fun onSpellcheckTapped(fragment: EditorFragment) {
            if (!fragment.viewModel.reopenSmartActions()) {
                // The sheet opens only after the view has finished rendering, so the analysis sees
                // the page as drawn.
                fragment.docView.awaitRenderReady {
                    fragment.openSmartActions()
                }
            }
        }

        /** The overflow menu's read aloud: starts, or pauses and resumes, reading. */
        @JvmStatic
        fun onReadAloudTapped(fragment: EditorFragment) {
            fragment.startReadAloud()
        }

        /** The ribbon's picture: the system picker for an image to insert at the caret. */
        @JvmStatic
        fun onInsertImageTapped(fragment: EditorFragment) {
            // The ad bridge is told before the image picker opens.
            ExternalOpenAdsBridge.pendingOpenAds()
            fragment.pickImageLauncher.launch("image/*")
        }

        /** The ribbon's link: the link sheet, whose apply is [onLinkEntered]. */
        @JvmStatic
        fun onInsertLinkTapped(fragment: EditorFragment) {
            // The link sheet's result goes through EditorFragmentBiFunction kind 1, which carries
            // the fragment with it.
            EditorSheets.link(fragment.requireContext(), EditorFragmentBiFunction(fragment, 1) as (String, String) -> Unit)
        }

        /** The ribbon's horizontal line: false inserts a rule; the page break passes true. */
        @JvmStatic
        fun insertHorizontalRule(fragment: EditorFragment) {
            // insertRule takes false for a horizontal line and true for a page break.
            fragment.viewModel.insertRule(false)
        }

        /** The ribbon's footnote: a footnote goes in at the caret. */
        @JvmStatic
        fun insertFootnoteAtCaret(fragment: EditorFragment) {
            fragment.viewModel.insertFootnote()
        }

        /** The ribbon's chart: the chart sheet, whose apply inserts the chart's JSON. */
        @JvmStatic
        fun onInsertChartTapped(fragment: EditorFragment) {
            // No initial JSON means a new chart. Errors from the sheet are shown as toasts.
            EditorSheets.chart(
                fragment.requireContext(),
                null,
                { chart: String -> fragment.insertChart(chart) },
                { message: String -> fragment.showToast(message) },
            )
        }

        /** The ribbon's header: its text sheet; the text is empty when there is no metadata. */
        @JvmStatic
        fun onHeaderFooterTapped(fragment: EditorFragment) {
            // The header sheet opens with the current header text, or empty without metadata.
            fragment.openHeaderFooterSheet(false, fragment.viewModel.metaNow()?.header ?: "")
        }

        /** The ribbon's table: the size picker, whose choice is [onTableSizeChosen]. */
        @JvmStatic
        fun insertTableFromPicker(fragment: EditorFragment) {
            // The chosen size goes through EditorFragmentBiFunction kind 0.
            EditorSheets.tablePicker(fragment.requireContext(), EditorFragmentBiFunction(fragment, 0) as (Int, Int) -> Unit)
        }

        /** The ribbon's page break. */
        @JvmStatic
        fun onPageBreakTapped(fragment: EditorFragment) {
            fragment.viewModel.insertRule(true)
        }

        /**
         * The ribbon's text colour: the palette; the selection is captured before it opens, so
         * the colour applies to the selection as it was when the menu was chosen.
         */
        @JvmStatic
        fun onTextColorTapped(fragment: EditorFragment) {
            // Captured before the palette opens, so moving the selection while the palette is open
            // does not change where the colour goes.
            val target = fragment.viewModel.snapshotTextFormattingTarget()
            EditorSheets.palette(
                fragment.requireContext(),
                fragment.getString(R.string.ed_text_color),
                fragment.getString(R.string.ed_default),
            ) { argb: Int? ->
                onFormattingValueSelected(fragment, target, argb)
            }
        }

        /** The table format menu's alignment row: the left / centre / right menu. */
        @JvmStatic
        fun showTableAlignMenu(fragment: EditorFragment) {
            fragment.showTableAlignmentMenu()
        }

        /** The ribbon's highlight: the palette; its no-fill row (null) clears the background. */
        @JvmStatic
        fun onHighlightTapped(fragment: EditorFragment) {
            // A null result clears the background and a colour applies it, through applyBgColor.
            EditorSheets.palette(
                fragment.requireContext(),
                fragment.getString(R.string.ed_bg_color_title),
                fragment.getString(R.string.ed_no_fill),
            ) { argb: Int? ->
                fragment.applyBgColor(argb)
            }
        }

        /** The ribbon's clear formatting. */
        @JvmStatic
        fun onClearFormattingTapped(fragment: EditorFragment) {
            fragment.viewModel.clearFormatting()
        }

        /** The table bar's insert: a row below the current one. */
        @JvmStatic
        fun tableBarInsert(fragment: EditorFragment) {
            // The table bar's insert adds a row below, with no menu to choose from.
            fragment.viewModel.insertTableRow(above = false)
        }

        /** The table bar's style: the preset menu. */
        @JvmStatic
        fun tableBarStyle(fragment: EditorFragment) {
            fragment.showTableStyleMenu()
        }

        // The table alignment menu: 0 left, 1 centre, 2 right.

        @JvmStatic
        fun tableAlignLeft(fragment: EditorFragment) = fragment.viewModel.setTableAlignment(0)

        /**
         * Same mapping as the left alignment above: 1 is centre and 2 is right.
         */
        @JvmStatic
        fun tableAlignCenter(fragment: EditorFragment) = fragment.viewModel.setTableAlignment(1)

        @JvmStatic
        fun tableAlignRight(fragment: EditorFragment) = fragment.viewModel.setTableAlignment(2)

        // The table delete menu: the row, the column, the whole table.

        @JvmStatic
        fun tableMenuDeleteRow(fragment: EditorFragment) = fragment.viewModel.deleteTableRow()

        /**
         * Deletes the column under the selection. The menu offers this only for regular grids with
         * more than one column.
         */
        @JvmStatic
        fun tableMenuDeleteColumn(fragment: EditorFragment) = fragment.viewModel.deleteTableColumn()

        @JvmStatic
        fun tableMenuDeleteTable(fragment: EditorFragment) = fragment.viewModel.deleteTable()

        // The table insert menu: true inserts above the current row (false below), and to the
        // left of the current column (false to the right).

        @JvmStatic
        fun tableMenuRowAbove(fragment: EditorFragment) = fragment.viewModel.insertTableRow(true)

        /**
         * false inserts the row below the current one.
         */
        @JvmStatic
        fun tableMenuRowBelow(fragment: EditorFragment) = fragment.viewModel.insertTableRow(false)

        @JvmStatic
        fun tableMenuColumnLeft(fragment: EditorFragment) = fragment.viewModel.insertTableColumn(true)

        @JvmStatic
        fun tableMenuColumnRight(fragment: EditorFragment) = fragment.viewModel.insertTableColumn(false)

        // The table select menu: cell, row, column or the whole table.

        @JvmStatic
        fun tableSelectCell(fragment: EditorFragment) = fragment.viewModel.selectTableScope(TableSelectionScope.CELL)

        /**
         * Widens the table selection to the current row, column or whole table.
         */
        @JvmStatic
        fun tableSelectRow(fragment: EditorFragment) = fragment.viewModel.selectTableScope(TableSelectionScope.ROW)

        @JvmStatic
        fun tableSelectColumn(fragment: EditorFragment) = fragment.viewModel.selectTableScope(TableSelectionScope.COLUMN)

        @JvmStatic
        fun tableSelectAll(fragment: EditorFragment) = fragment.viewModel.selectTableScope(TableSelectionScope.TABLE)

        // The table style menu: presets 0 to 4, plain, grid, header, banded and accent.

        @JvmStatic
        fun tableStylePlain(fragment: EditorFragment) = fragment.viewModel.applyTablePreset(0)

        /**
         * Grid, header, banded and accent are presets 1 to 4.
         */
        @JvmStatic
        fun tableStyleGrid(fragment: EditorFragment) = fragment.viewModel.applyTablePreset(1)

        @JvmStatic
        fun tableStyleHeader(fragment: EditorFragment) = fragment.viewModel.applyTablePreset(2)

        @JvmStatic
        fun tableStyleBanded(fragment: EditorFragment) = fragment.viewModel.applyTablePreset(3)

        @JvmStatic
        fun tableStyleAccent(fragment: EditorFragment) = fragment.viewModel.applyTablePreset(4)

        // The view chip's choice: print view or reflow view.

        @JvmStatic
        fun viewAsPrint(fragment: EditorFragment) = fragment.viewModel.setView(DocViewMode.PRINT)

        /**
         * Reflow view reflows the text to the screen instead of showing pages.
         */
        @JvmStatic
        fun viewAsReflow(fragment: EditorFragment) = fragment.viewModel.setView(DocViewMode.REFLOW)

        // The table vertical-align menu: 0 top, 1 middle, 2 bottom, in the labels' order.

        @JvmStatic
        fun tableAlignTop(fragment: EditorFragment) = fragment.viewModel.setTableVerticalAlign(0)

        /**
         * Middle and bottom are 1 and 2, in the order of the menu's labels.
         */
        @JvmStatic
        fun tableAlignMiddle(fragment: EditorFragment) = fragment.viewModel.setTableVerticalAlign(1)

        @JvmStatic
        fun tableAlignBottom(fragment: EditorFragment) = fragment.viewModel.setTableVerticalAlign(2)

        /**
         * The table format menu's fill: the palette, which offers a no-fill entry as well as
         * colours; whatever it returns goes straight to setTableCellFill.
         */
        @JvmStatic
        fun tableFill(fragment: EditorFragment) {
            // The result goes to setTableCellFill unchanged, whether it is the no-fill null or a
            // colour.
            EditorSheets.palette(
                fragment.requireContext(),
                fragment.getString(R.string.ed_table_fill_title),
                fragment.getString(R.string.ed_table_no_fill),
            ) { fragment.viewModel.setTableCellFill(it) }
        }

        /** The table format menu's vertical-align row: the top / middle / bottom menu. */
        @JvmStatic
        fun tableVerticalAlignMenu(fragment: EditorFragment) = fragment.showTableVerticalAlignMenu()

        /** The table format menu's clear formatting. */
        @JvmStatic
        fun tableClearFormat(fragment: EditorFragment) = fragment.viewModel.clearTableCellFormatting()

        /** The overflow menu's smart tools: the sheet opens as the document tools picker. */
        @JvmStatic
        fun smartToolsFromMenu(fragment: EditorFragment) = fragment.openSmartActions(true)

        /** A+: the selection's size one point up (at most 96). */
        @JvmStatic
        fun onIncreaseFontTapped(fragment: EditorFragment) = fragment.viewModel.stepSize(+1)

        /** A−: the selection's size one point down (at least 6). */
        @JvmStatic
        fun onDecreaseFontTapped(fragment: EditorFragment) = fragment.viewModel.stepSize(-1)

        /** The keyboard's select all: the whole body is selected. */
        @JvmStatic
        fun onSelectAllTapped(fragment: EditorFragment) = fragment.viewModel.selectAll()

        /**
         * Copy: the selection snapshot is taken once render is ready and before copying, so the
         * copy sees the current selection; the text goes to the clipboard.
         */
        @JvmStatic
        fun onCopyTapped(fragment: EditorFragment) {
            // The snapshot is prepared after render is ready and before the copy, so the copied
            // text matches the selection on screen.
            fragment.docView.awaitRenderReady {
                fragment.docView.prepareSelectionSnapshot()
                fragment.viewModel.copySelection { fragment.copyToClipboard(it) }
            }
        }

        /** Cut: as copy, then the view model deletes the range. */
        @JvmStatic
        fun onCutTapped(fragment: EditorFragment) {
            // The same steps as copy, with cut removing the range after the text has been handed
            // over.
            fragment.docView.awaitRenderReady {
                fragment.docView.prepareSelectionSnapshot()
                fragment.viewModel.cutSelection { fragment.copyToClipboard(it) }
            }
        }

        /**
         * Paste: the clipboard's text replaces the selection (or goes in at the caret), typed in
         * as the keyboard's commits are: each line break is Enter. An empty clipboard does nothing.
         */
        @JvmStatic
        fun onPasteTapped(fragment: EditorFragment) {
            val context = fragment.requireContext()
            // Nothing happens without a clipboard service or a primary clip.
            val clip = context.getSystemService(ClipboardManager::class.java)?.primaryClip ?: return
            if (clip.itemCount == 0) return
            // Non-text items are turned into text and CRLF becomes LF. For example, "a\r\nb" gives
            // the parts "a" and "b".
            val text = clip.getItemAt(0).coerceToText(context)?.toString().orEmpty().replace("\r\n", "\n")
            if (text.isEmpty()) return
            // Any composition is finished first, so the pasted text is not merged into it.
            fragment.viewModel.imeFinishComposing()
            // Each line break becomes an Enter, and empty parts commit nothing. For example,
            // "a\n\nb" commits "a", presses Enter twice, then commits "b".
            text.split('\n').forEachIndexed { index, part ->
                if (index > 0) fragment.viewModel.imeEnter()
                if (part.isNotEmpty()) fragment.viewModel.imeCommit(part)
            }
            // The keyboard's connection is invalidated afterwards, so it picks up the inserted
            // text.
            fragment.docView.invalidateInputConnection()
        }

        /** The quick bar's font: the font picker. */
        @JvmStatic
        fun quickBarFont(fragment: EditorFragment) = fragment.onFontMenu()

        /** Bold (quick and selection bars). */
        @JvmStatic
        fun onBoldTapped(fragment: EditorFragment) = fragment.viewModel.applyFormat(kind = FormatKind.Bold, value = null)

        /** Italic (quick and selection bars). */
        @JvmStatic
        fun onItalicTapped(fragment: EditorFragment) = fragment.viewModel.applyFormat(kind = FormatKind.Italic, value = null)

        /** The quick bar's highlight: the background palette. */
        @JvmStatic
        fun quickBarHighlight(fragment: EditorFragment) = fragment.onBgColor()

        /** Underline (quick and selection bars). */
        @JvmStatic
        fun onUnderlineTapped(fragment: EditorFragment) =
            fragment.viewModel.applyFormat(kind = FormatKind.Underline, value = null)

        /** The ribbon's strikethrough. */
        @JvmStatic
        fun onStrikethroughTapped(fragment: EditorFragment) = fragment.viewModel.toggleStrike()

        /** The ribbon's align left. */
        @JvmStatic
        fun onAlignLeftTapped(fragment: EditorFragment) = fragment.viewModel.setAlign(0)

        /** The selection bar's text colour: the text colour palette. */
        @JvmStatic
        fun selectionBarTextColor(fragment: EditorFragment) = fragment.onTextColor()

        /** The ribbon's align centre. */
        @JvmStatic
        fun onAlignCenterTapped(fragment: EditorFragment) = fragment.viewModel.setAlign(1)

        /** The ribbon's align right. */
        @JvmStatic
        fun onAlignRightTapped(fragment: EditorFragment) = fragment.viewModel.setAlign(2)

        /** The ribbon's justify. */
        @JvmStatic
        fun alignJustified(fragment: EditorFragment) = fragment.viewModel.setAlign(3)

        /** The quick bar's bulleted list. */
        @JvmStatic
        fun onBulletListTapped(fragment: EditorFragment) =
            fragment.viewModel.applyFormat(kind = FormatKind.BulletList, value = null)

        /** The quick bar's numbered list. */
        @JvmStatic
        fun onNumberedListTapped(fragment: EditorFragment) =
            fragment.viewModel.applyFormat(kind = FormatKind.NumberList, value = null)

        /** The quick bar's outdent. */
        @JvmStatic
        fun quickBarOutdent(fragment: EditorFragment) = fragment.viewModel.applyFormat(kind = FormatKind.Outdent, value = null)

        /** The quick bar's indent. */
        @JvmStatic
        fun onIndentTapped(fragment: EditorFragment) = fragment.viewModel.applyFormat(kind = FormatKind.Indent, value = null)

        /**
         * The quick bar's ribbon toggle. The state is read before toggleRibbon changes anything,
         * so the toast follows the ribbon state at the time of the tap.
         */
        @JvmStatic
        fun quickBarToggleRibbon(fragment: EditorFragment) {
            // The new state is read before the toggle. The toast shows only when the ribbon opens.
            val opening = !fragment.viewModel.uiState.value.ribbonOpen
            fragment.viewModel.toggleRibbon(force = opening)
            if (opening) {
                fragment.showToast(fragment.getString(R.string.formatting_tools_notice))
            }
        }

        /**
         * The image bar's replace. When permission was lost, the user sees the toast and the picker
         * is not opened; exactly one of the two paths runs.
         */
        @JvmStatic
        fun imageBarReplace(fragment: EditorFragment) {
            // A true result means the image's permission was lost. The toast then explains it and
            // the picker is not opened.
            val permissionLost = fragment.viewModel.replaceSelectedImageFromPermissionLoss()
            if (permissionLost) {
                fragment.showToast(fragment.getString(R.string.image_replace_permission_lost_toast))
            }
            if (!permissionLost) {
                ExternalOpenAdsBridge.pendingOpenAds()
                fragment.replaceImageLauncher.launch("image/*")
            }
        }

        // The image bar's rotations, in degrees: left is -90, right is +90.

        @JvmStatic
        fun imageBarRotateLeft(fragment: EditorFragment) = fragment.viewModel.imageRotate(-90)

        @JvmStatic
        fun imageBarRotateRight(fragment: EditorFragment) = fragment.viewModel.imageRotate(90)

        /** The image bar's flip. */
        @JvmStatic
        fun imageBarFlip(fragment: EditorFragment) = fragment.viewModel.imageFlip(0)

        /**
         * The image bar's delete. Object deletion is tried first; the selected image is deleted
         * only when no object was removed.
         */
        @JvmStatic
        fun imageBarDelete(fragment: EditorFragment) {
            // A true result shows the deleted-object toast. Only a false result falls back to
            // deleting the image.
            val objectDeleted = fragment.viewModel.deleteSelectedObject()
            if (objectDeleted) {
                fragment.showToast(fragment.getString(R.string.image_object_deleted_toast))
            }
            if (!objectDeleted) {
                fragment.viewModel.imageDelete()
            }
        }

        /**
         * The argument keys. They must equal the literal strings that onViewCreated reads back for
         * boot.
         */
        private const val ARG_AUTOSAVE = "arg_autosave"
        private const val ARG_DEMO = "arg_demo"
        private const val ARG_NEW_EXT = "arg_new_ext"
        private const val ARG_REQUIRE_SAVE_AS = "arg_require_save_as"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_URI = "arg_uri"
        private const val READ_ALOUD_LANGUAGE_SAMPLE = 4000

        /**
         * A null URI or text argument is stored as null, and the URI is stored as a string that
         * onViewCreated parses back with Uri.parse.
         */
        fun newInstance(
            uri: Uri? = null,
            demo: Boolean = false,
            autosaveToken: String? = null,
            pendingTitle: String? = null,
            newExt: String? = null,
            requireSaveAs: Boolean = false,
        ): EditorFragment = EditorFragment().apply {
            // Arguments are set before the fragment is attached, so requireArguments in
            // onViewCreated finds them.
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
}
