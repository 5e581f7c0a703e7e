/*
 * Runs the spreadsheet editor screen. It finds and wires its views, forwards every user action to
 * SheetsViewModel, and draws the view-model's output in three ways: state through renderUiState,
 * font status through renderMissingFonts, and one-shot SheetEvents through handleEvent. The
 * in-cell editor (cellEditor) and the formula bar (fbar) mirror each other's text. While the
 * in-cell editor is visible, most actions first commit its text through afterCellCommit or
 * commitEditorIfOpen, so the edit is written before undo, save, a sheet switch or a mode change.
 * Every lateinit view is assigned in onViewCreated before any listener or collector can run, and
 * boot is called last. The companion object exposes the same steps as static functions that take
 * the fragment, for callback tables outside this class.
 */
package com.sysafen.ezteditor.feature.sheets

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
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
import com.sysafen.ezteditor.core.common.BannerAdProvider
import com.sysafen.ezteditor.core.common.BannerAdProviderOwner
import com.sysafen.ezteditor.core.common.DocumentAnalytics
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge
import com.sysafen.ezteditor.core.common.FontEntry
import com.sysafen.ezteditor.core.engine.GoogleFontDownloadPhase
import com.sysafen.ezteditor.core.engine.GoogleFontFailure
import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.engine.GoogleFontState
import com.sysafen.ezteditor.core.engine.SystemFontRepository
import com.sysafen.ezteditor.core.ui.BannerAdSlotView
import com.sysafen.ezteditor.core.ui.DocumentPasswordDialog
import com.sysafen.ezteditor.core.ui.DocumentProtectionDialog
import com.sysafen.ezteditor.core.ui.FindReplaceBar
import com.sysafen.ezteditor.core.ui.FontPickerOptions
import com.sysafen.ezteditor.core.ui.FontPickerSheet
import com.sysafen.ezteditor.core.ui.MissingFontBannerView
import com.sysafen.ezteditor.core.ui.ReadingToolbarController
import com.sysafen.ezteditor.core.ui.UnsavedChangesPrompt
import com.sysafen.ezteditor.feature.smartactions.SmartActionId
import com.sysafen.ezteditor.feature.smartactions.SmartActionOutput
import com.sysafen.ezteditor.feature.smartactions.SmartActionRanker
import com.sysafen.ezteditor.feature.smartactions.SmartActionsBottomSheet
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHintView
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHost
import com.sysafen.ezteditor.feature.smartactions.SmartActionsNavigator
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentContext
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentSnapshot
import com.sysafen.ezteditor.feature.smartactions.SmartPersonalizationStore
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlin.math.abs
import com.sysafen.ezteditor.core.ui.R as UiR
import com.sysafen.ezteditor.feature.smartactions.R as SmartR

// ─────────────────────────────────────────────────────────────────────────────
//  SheetsFragment — spreadsheet editor screen.
//
//  Layout (top → bottom):
//    topbar │ FormulaBar │ GridView │ quickbar │ ribbon │ tabs │ stats
//
//  ── View wiring rules ──
//   • QuickBar appears only in edit mode.
//   • Ribbon visibility = state.ribbonOpen AND mode == EDIT.
//   • Stats bar visible only when stats text is non-empty.
// ─────────────────────────────────────────────────────────────────────────────
class SheetsFragment : Fragment(),
    GridView.Listener,
    SheetRibbon.Listener,
    SmartActionsHost {

    /**
     * Scoped to this fragment by viewModels(). It is internal so the companion helpers and
     * collectStateBody can reach it.
     */
    internal val viewModel: SheetsViewModel by viewModels()
    /**
     * Builds the formula suggestion lists and the text edits made when a suggestion is accepted or
     * a grid reference is inserted. Callers always pass it the current text and cursor.
     */
    private val formulaEngine = FormulaAutocompleteEngine()
    /**
     * Created in onViewCreated because it needs a Context. commitEditor records every committed
     * text that starts with "=", and its snapshot is passed to each suggest call.
     */
    private lateinit var formulaUsage: FormulaUsageStore
    /**
     * Number of ranked smart actions from the last refresh. renderUiState hides the hint while
     * this is zero or below.
     */
    private var smartSuggestionCount = 0
    /**
     * Set from the personalization store's hint decision. It is cleared when the smart actions
     * sheet opens or the hint is dismissed, so later state renders keep the hint hidden.
     */
    private var smartHintEligible = false
    /**
     * Once true it stays true for the life of this fragment instance, so the hint does not come
     * back on later renders or refreshes.
     */
    private var smartHintDismissed = false
    /**
     * Document key taken from the last hint decision. dismissHint uses it so the store can
     * remember the dismissal for that document. It is empty until the first refresh.
     */
    private var smartHintDocumentKey = ""
    /**
     * Whether the ribbon was shown on the previous render. It is used to spot the closed → open
     * change so the current tab is re-rendered only once per opening.
     */
    private var lastRibbonOpen = false
    /**
     * Stops repeated back presses from stacking unsaved-changes prompts. The prompt's dismiss
     * listener resets it.
     */
    private var unsavedPromptVisible = false
    /**
     * True when the last typing came from the formula bar and false when it came from the in-cell
     * editor. It decides which input gets focus back after a suggestion is applied and after the
     * font picker closes.
     */
    private var formulaEditingInBar = false
    /**
     * Highest font activation revision already handled. It is seeded from the repository in
     * onViewCreated, so activations from before this view do not trigger a font reload.
     */
    private var observedFontActivation = 0L
    /**
     * Request id whose success banner has already been shown. Each download request therefore
     * shows its success state once.
     */
    private var handledFontResultRequest = 0L
    /**
     * Document fonts still missing as of the last render. The banner's download button asks for
     * exactly this list.
     */
    private var currentMissingFonts: List<String> = emptyList()
    /**
     * Key of the banner content that the last render targeted. A dismiss copies it into
     * dismissedFontBannerKey.
     */
    private var currentFontBannerKey = ""
    /**
     * The banner stays hidden while the computed key equals this one. A new download clears it,
     * and a different missing set or download phase gives a new key, which brings the banner back.
     */
    private var dismissedFontBannerKey = ""

    // ── views ────────────────────────────────────────────────────────────────
    internal lateinit var topbar: SheetsTopBar
    /**
     * Wraps the top bar and its hairline. It receives the grid's reading-mode taps, scrolls and
     * interaction starts, and setReading switches it on or off with the mode.
     */
    private lateinit var readingToolbar: ReadingToolbarController
    internal lateinit var findBar: FindReplaceBar
    /**
     * The formula bar: a name box plus a text input that mirrors the in-cell editor.
     * currentEditorText always reads from it.
     */
    private lateinit var fbar: CellEditorBar
    internal lateinit var grid: GridView
    /**
     * Holds the grid, the in-cell editor overlay and the suggestion popup. Its root window insets
     * are read to tell whether the keyboard is up.
     */
    private lateinit var gridContainer: FrameLayout
    private lateinit var formulaSuggestions: FormulaSuggestionsView
    private lateinit var stats: TextView
    private lateinit var toasts: LinearLayout
    private lateinit var tabs: SheetTabsView
    private lateinit var quickbar: SheetQuickBar
    private lateinit var quickbarHair: View
    private lateinit var ribbon: SheetRibbon
    private lateinit var smartHint: SmartActionsHintView
    private lateinit var missingFontBanner: MissingFontBannerView
    /**
     * Nullable so onDestroyView can reach it with a safe call. It keeps its reference until the
     * next onViewCreated replaces it.
     */
    private var bannerAdSlot: BannerAdSlotView? = null

    // In-grid cell editor shown while a cell is being edited.
    internal lateinit var cellEditor: CellEditorOverlay

    /**
     * Enabled from construction and registered against viewLifecycleOwner. Handling order: an open
     * find bar just closes; a pending save-then-exit swallows the press; otherwise any open edit
     * is committed and then handleEditorBack decides.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (::findBar.isInitialized && findBar.isOpen) {
                findBar.close(); return
            }
            // While an exit after saving is already requested, the press is consumed without
            // action, so no second prompt or exit starts.
            if (viewModel.isExitAfterSaveRequested()) return
            afterCellCommit(::handleEditorBack)
        }
    }

    // ── SAF launchers ─────────────────────────────────────────────────────────
    private val openLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri -> if (uri != null) viewModel.openUri(uri) }

    /**
     * Like every launcher here, it is registered at construction, as the Activity Result API
     * requires. A returned uri exports as xlsx; a cancel (null) goes to handleXlsxExportResult,
     * which cancels the pending exit after save.
     */
    private val createXlsxLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument(
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        ),
    ) { uri -> handleXlsxExportResult(uri) }

    /**
     * Same route as the xlsx launcher, but the result goes to handleOdsExportResult with the ods
     * format.
     */
    private val createOdsLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument(
            "application/vnd.oasis.opendocument.spreadsheet",
        ),
    ) { uri -> handleOdsExportResult(uri) }

    /**
     * A picked uri exports as pdf. A cancelled pick is ignored and does not touch the
     * exit-after-save state.
     */
    private val createPdfLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf"),
    ) { uri -> handleXlsxExportResultPdf(uri) }

    // ─────────────────────────────────────────────────────────────────────────
    // Fragment lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.sheets_fragment, container, false)

    /**
     * The ad slot is cleared as the view is torn down, before the superclass call.
     */
    override fun onDestroyView() {
        bannerAdSlot?.clear()
        super.onDestroyView()
    }

    /**
     * Order matters: views are found first so no lateinit field is read unset, then repositories,
     * the overlay, the listeners and state collection. Boot comes last, so events it emits find
     * everything wired.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ── Wire views ────────────────────────────────────────────────────────
        topbar = view.findViewById(R.id.sh_topbar)
        // Built from the top bar and its hairline. Grid reading callbacks are routed to it a few
        // lines below.
        readingToolbar = ReadingToolbarController(
            topbar,
            view.findViewById(R.id.sh_topbar_hairline),
        )
        findBar = view.findViewById(R.id.sh_find_bar)
        fbar = view.findViewById(R.id.sh_fbar)
        gridContainer = view.findViewById(R.id.sh_grid_container)
        grid = view.findViewById(R.id.sh_grid)
        formulaSuggestions = view.findViewById(R.id.sh_formula_suggestions)
        // Created here rather than at construction because it needs requireContext().
        formulaUsage = FormulaUsageStore(requireContext())
        stats = view.findViewById(R.id.sh_stats)
        toasts = view.findViewById(R.id.sh_toasts)
        tabs = view.findViewById(R.id.sh_tabs)
        quickbar = view.findViewById(R.id.sh_quickbar)
        quickbarHair = view.findViewById(R.id.sh_quickbar_hair)
        ribbon = view.findViewById(R.id.sh_ribbon)
        smartHint = view.findViewById(R.id.sh_smart_hint)
        missingFontBanner = view.findViewById(R.id.sh_missing_font_banner)
        // Loads the slot with the provider from the activity, or else from the application, under
        // this placement key. A null provider is passed through unchanged.
        bannerAdSlot = view.findViewById<BannerAdSlotView>(R.id.sheets_banner_ad).also { slot ->
            slot.load(findBannerAdProvider(), "banner_reader_sheets")
        }

        // Initialized before its state is read, so the activation baseline below reflects the
        // revision current when the view is created.
        GoogleFontRepository.initialize(requireContext())
        // Only activation revisions above this baseline count as new in renderMissingFonts.
        // Example: baseline 3 means a later state with revision 4 triggers the reload check and
        // revision 3 does not.
        observedFontActivation = GoogleFontRepository.state.value.activationRevision
        // Download asks for currentMissingFonts; dismiss hides the banner until its key changes.
        missingFontBanner.onDownload = { downloadMissingFonts() }
        missingFontBanner.onDismiss = { fontBannerDismiss() }

        // Cell editor overlay (absolutely positioned at the live cell rect).
        cellEditor = CellEditorOverlay(requireContext()).also {
            // Added with 0×0 layout params. show and reposition later receive the cell's view rect
            // and zoom.
            gridContainer.addView(it, FrameLayout.LayoutParams(0, 0))
        }
        // The popup is raised after the overlay is added, so it is drawn above the editor that was
        // just put on top of the container.
        formulaSuggestions.bringToFront()

        // Wire listeners that don't depend on per-click capture.
        grid.setListener(this)
        // In read mode, a tap, a scroll or the start of an interaction on the grid reaches the
        // reading toolbar.
        grid.setOnReadingTap(readingToolbar::toggle)
        grid.setOnReadingScroll(readingToolbar::onScroll)
        grid.setOnReadingInteractionStart(readingToolbar::onInteractionStart)
        ribbon.setListener(this)
        // Screen density handed to the view-model for its pixel work; the same density scales the
        // editor zoom below.
        viewModel.displayDensity = resources.displayMetrics.density
        // The password dialog posts its result under this key to the child fragment manager. The
        // listener is tied to the view's lifecycle.
        childFragmentManager.setFragmentResultListener(
            "office-document-password",
            viewLifecycleOwner,
        ) { _, result -> onPasswordResult(result) }
        // The protection dialog's apply or remove result arrives here under its own key.
        childFragmentManager.setFragmentResultListener(
            "office-document-protection",
            viewLifecycleOwner,
        ) { _, result -> onProtectionResult(result) }
        // The view-model answers onNeedOffsets through this callback. It passes the first column
        // and row with their offset data straight to the grid.
        viewModel.onOffsetsReady = { firstCol, co, firstRow, ro, ch, rh ->
            grid.setOffsets(firstCol, co, firstRow, ro, ch, rh)
        }

        // ── Wire controllers ──────────────────────────────────────────────────
        topbar.onBack = {
            trackAction("back")
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        // Each top-bar action is logged first and then run through afterCellCommit, so a pending
        // in-cell edit is written before undo, redo, save, search or the other actions.
        topbar.onUndo = {
            trackAction("undo")
            afterCellCommit(viewModel::undo)
        }
        topbar.onRedo = {
            trackAction("redo")
            afterCellCommit(viewModel::redo)
        }
        topbar.onSave = {
            trackAction("save")
            afterCellCommit { viewModel.saveCurrent(false) }
        }
        topbar.onSearch = {
            trackAction("search")
            afterCellCommit { openFindReplace() }
        }
        topbar.onSmart = {
            trackAction("smart_actions")
            afterCellCommit { openSmartActions() }
        }
        topbar.onShare = {
            trackAction("share")
            afterCellCommit { shareCurrentDocument() }
        }
        // The mode is read inside the deferred action, after the commit, so the toggle uses the
        // mode current at that moment.
        topbar.onModeToggle = {
            trackAction("toggle_mode")
            afterCellCommit {
                val mode = viewModel.uiState.value.mode
                viewModel.setMode(if (mode == SheetMode.EDIT) SheetMode.READ else SheetMode.EDIT)
            }
        }
        topbar.onMenu = {
            trackAction("menu")
            afterCellCommit(::showOverflowMenu)
        }
        // Find bar callbacks go straight to the view-model. Results come back through findState,
        // which renderUiState draws.
        findBar.setOnUpdate(viewModel::updateFindReplace)
        findBar.setOnPrevious(viewModel::previousFind)
        findBar.setOnNext(viewModel::nextFind)
        findBar.setOnReplace(viewModel::replaceCurrentFind)
        findBar.setOnReplaceAll(viewModel::replaceAllFind)
        findBar.setOnClose(viewModel::closeFindReplace)
        // Opening from the hint commits any open edit first, like the top bar's smart button.
        smartHint.onOpen = { afterCellCommit { openSmartActions() } }
        smartHint.onDismiss = { dismissSmartHint() }

        // Tied to viewLifecycleOwner, so the callback is removed with the view and added again on
        // the next onViewCreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)

        // Formula bar, quick bar and tab wiring are split into helpers; each uses views assigned
        // above.
        wireFbar()
        wireQuickbar()
        wireTabs()
        // A tap on the stats bar makes the view-model switch what it reports; the new text arrives
        // through state.
        stats.setOnClickListener { viewModel.toggleStatsView() }

        // Keep the view-model's viewport width in sync when the grid's width changes.
        grid.addOnLayoutChangeListener { v, _, _, _, _, oldLeft, _, oldRight, _ ->
            val newW = v.width
            // The new width is compared with the previous right minus left. Example: 1080 after an
            // old span of 0 pushes 1080f; a relayout that keeps 1080 pushes nothing, and a width
            // of 0 is never pushed.
            if (newW > 0 && newW != oldRight - oldLeft) viewModel.viewportWidthPx = newW.toFloat()
        }

        // Collect view-model state into the UI.
        collectState()

        // Boot the workbook from the arguments.
        val args = requireArguments()
        // Absent arguments arrive as null. A missing uri string passes a null Uri to boot.
        val uriString = args.getString(ARG_URI)
        // Starts loading the workbook with the uri, autosave, title and new-extension arguments
        // and the save-as flag (false when absent).
        viewModel.boot(
            uriString?.let { Uri.parse(it) },
            args.getString(ARG_AUTOSAVE),
            args.getString(ARG_TITLE),
            args.getString(ARG_NEW_EXT),
            args.getBoolean(ARG_REQUIRE_SAVE_AS, false),
        )
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Wiring
    // ─────────────────────────────────────────────────────────────────────────

    private fun wireFbar() {
        // Name-box / formula-text commit (Enter / ✓).
        fbar.setOnCommit { text, advance ->
            commitEditor(text, advance)
        }
        // Name-box / formula-cancel.
        fbar.setOnCancel {
            // Suggestions are closed before the edit is cancelled, so no popup stays behind after
            // the editor hides.
            formulaSuggestions.dismiss()
            viewModel.cancelEdit()
        }
        // Name-box text edited → reflect both editors so autocomplete matches.
        fbar.setOnTextEdited { text, cursor ->
            formulaEditingInBar = true
            // Typing in the bar is copied into the in-cell editor with the same cursor, and the
            // flag makes later focus changes return to the bar.
            cellEditor.setMirrorText(text, cursor)
            refreshFormulaSuggestions(text, cursor)
        }
        // Editing starts from the formula bar → begin an edit at the anchor cell.
        fbar.setOnBeginEditFromBar { text, cursor ->
            formulaEditingInBar = true
            // Starts an edit at the selection's anchor cell, seeded with the bar's text.
            // Suggestions are then built for that text.
            viewModel.beginEditAtAnchor(text, false)
            refreshFormulaSuggestions(text, cursor)
        }
        // Cell editor (in-cell input) commit → write to engine.
        cellEditor.setOnCommit { text, advance ->
            commitEditor(text, advance)
        }
        // Mirror text changes back into the fbar input so both views stay in sync.
        cellEditor.setOnTextEdited { text, cursor ->
            formulaEditingInBar = false
            // The reverse path: in-cell typing is copied into the bar, and the flag sends focus
            // back to the cell after a suggestion is applied.
            fbar.setMirrorText(text, cursor)
            refreshFormulaSuggestions(text, cursor)
        }
        // These handlers are shared by both inputs, so the suggestion keys behave the same in the
        // bar and in the cell.
        val acceptSuggestion = { formulaSuggestions.acceptSelected() }
        val moveSuggestion = { direction: Int -> formulaSuggestions.moveSelection(direction) }
        // Returns true only when it actually closed the popup. False leaves the key to the input's
        // own handling.
        val dismissSuggestions = {
            if (formulaSuggestions.isShowing) {
                formulaSuggestions.dismiss()
                true
            } else false
        }
        fbar.setOnAcceptSuggestion(acceptSuggestion)
        fbar.setOnMoveSuggestion(moveSuggestion)
        fbar.setOnDismissSuggestions(dismissSuggestions)
        cellEditor.setOnAcceptSuggestion(acceptSuggestion)
        cellEditor.setOnMoveSuggestion(moveSuggestion)
        cellEditor.setOnDismissSuggestions(dismissSuggestions)
        // A tapped suggestion takes the same path as accepting with the keyboard.
        formulaSuggestions.setOnSuggestionClick { suggestion ->
            acceptFormulaSuggestion(suggestion)
        }
    }

    /**
     * The text always comes from the formula bar, since both inputs hold the same text. The cursor
     * comes from whichever input has focus; the engine returns the new text and cursor.
     */
    internal fun acceptFormulaSuggestion(suggestion: FormulaSuggestion) {
        val edit = formulaEngine.accept(
            currentEditorText(),
            currentEditorCursor(),
            suggestion,
        )
        // Applies the edit to both inputs, then refreshes the suggestions for the new text.
        applyFormulaEdit(edit)
    }

    /**
     * Both inputs get the new text and cursor. Focus goes back to the input named by
     * formulaEditingInBar, and the suggestions are rebuilt from the new text, which may close or
     * change the popup.
     */
    private fun applyFormulaEdit(edit: FormulaEdit) {
        fbar.setMirrorText(edit.text, edit.cursor)
        cellEditor.setMirrorText(edit.text, edit.cursor)
        if (formulaEditingInBar) fbar.restoreInputFocus() else cellEditor.requestFocus()
        refreshFormulaSuggestions(edit.text, edit.cursor)
    }

    /**
     * The quick bar's bold goes through the companion's quickbarBold, which toggles bold the same
     * way the ribbon's onBold does.
     */
    private fun wireQuickbar() {
        quickbar.onBold = { quickbarBold(this) }
        quickbar.onItalic = { viewModel.toggleItalic() }
        quickbar.onUnderline = { viewModel.toggleUnderline() }
        quickbar.onFill = { onFillColor() }
        quickbar.onMerge = { viewModel.toggleMerge() }
        quickbar.onPercent = { viewModel.setNumFmt("0%") }
        quickbar.onRowInsBelow = { viewModel.insRows(true) }
        // Fx seeds a formula in the bar; see startFormulaFromFx.
        quickbar.onFx = ::startFormulaFromFx
        // An open edit is committed before the ribbon toggles.
        quickbar.onToggleRibbon = {
            commitEditorIfOpen()
            viewModel.toggleRibbon()
        }
    }

    /**
     * A tab tap or an added sheet first commits the open edit. That way its row and column are
     * written before the active sheet changes. A long press opens the tab menu.
     */
    private fun wireTabs() {
        tabs.setOnTab { i -> commitEditorIfOpen(); viewModel.setActiveSheet(i) }
        tabs.setOnAdd { commitEditorIfOpen(); viewModel.addSheet() }
        tabs.setOnTabMenu { i -> tabMenuShow(i) }
    }

    // ── State → UI ────────────────────────────────────────────────────────────

    private fun collectState() {
        // Launched in the view's lifecycle scope. Collection starts at STARTED, is cancelled below
        // it and restarts on the next start.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // collectStateBody gets this fragment and feeds state, fonts and events into the
                // render and event methods.
                collectStateBody(this@SheetsFragment)
            }
        }
    }

    /**
     * Recomputes which document fonts are missing, reloads fonts when a new activation installs
     * one the document uses, and picks one banner state from the download phase.
     */
    internal fun renderMissingFonts(fonts: List<String>, state: GoogleFontState) {
        // Recomputed on every call, so fonts installed since the last render drop out of the list.
        currentMissingFonts = GoogleFontRepository.missingFonts(fonts)
        // Example: baseline 3, state revision 4, document fonts ["X"], installed ["x"]. The names
        // match ignoring case, so onExternalFontsChanged runs once, and a later state still at
        // revision 4 skips this block.
        if (state.activationRevision > observedFontActivation) {
            observedFontActivation = state.activationRevision
            if (fonts.any { font ->
                    state.installedNames.any { installed -> installed.equals(font, ignoreCase = true) }
                }
            ) {
                viewModel.onExternalFontsChanged()
            }
        }

        // True when the current or last download asked for at least one font this document uses,
        // matched ignoring case. Only such downloads drive the banner's progress, error and
        // success states.
        val targeted = state.requested.any { font ->
            fonts.any { document -> document.equals(font, ignoreCase = true) }
        }
        // Each banner state gets a key. Example: a targeted download with request 7 gives
        // "downloading:7". With no targeted download, missing ["Foo","Bar"] gives
        // "missing:foo|bar", and an empty list gives "missing:".
        val targetKey = when {
            targeted && state.phase == GoogleFontDownloadPhase.DOWNLOADING ->
                "downloading:${state.requestId}"
            targeted && state.phase == GoogleFontDownloadPhase.ERROR ->
                "error:${state.requestId}"
            // The success key applies only until that request has been handled. After that,
            // renders fall through to the missing key.
            targeted && state.phase == GoogleFontDownloadPhase.SUCCESS &&
                handledFontResultRequest != state.requestId ->
                "success:${state.requestId}"
            else -> "missing:${currentMissingFonts.joinToString("|") { lowercaseFontName(it) }}"
        }
        // Stored even when the banner ends up hidden, so a dismiss records what was showing.
        currentFontBannerKey = targetKey
        // A dismissed state stays hidden until the key changes, for example when a download starts
        // or the missing set changes.
        if (targetKey == dismissedFontBannerKey) {
            missingFontBanner.hide()
            return
        }

        when {
            // Shows the font being fetched, how many are done, and the total requested.
            targeted && state.phase == GoogleFontDownloadPhase.DOWNLOADING ->
                missingFontBanner.showDownloading(
                    state.current,
                    state.completed,
                    state.requested.size,
                )
            // Shows the failed fonts; the failure reason maps to a message in fontFailureMessage.
            targeted && state.phase == GoogleFontDownloadPhase.ERROR ->
                missingFontBanner.showError(state.failed, fontFailureMessage(state.failure))
            // The request is marked handled before the banner shows, so later renders of the same
            // success state go to the missing branch. After 1,800 ms the banner switches back
            // through refreshFontBanner.
            targeted && state.phase == GoogleFontDownloadPhase.SUCCESS &&
                handledFontResultRequest != state.requestId -> {
                handledFontResultRequest = state.requestId
                missingFontBanner.showSuccess(state.installed)
                missingFontBanner.postDelayed({ refreshFontBanner(state) }, 1_800L)
            }
            // With no targeted download in progress, any fonts still missing are listed; with
            // none, the banner hides.
            currentMissingFonts.isNotEmpty() -> missingFontBanner.showMissing(currentMissingFonts)
            else -> missingFontBanner.hide()
        }
    }

    /**
     * Runs after the success delay. It does nothing if a render since then moved the key off this
     * request's success key. Otherwise it sets the missing key and shows the remaining fonts or
     * hides the banner.
     */
    private fun refreshFontBanner(state: GoogleFontState) {
        if (currentFontBannerKey != "success:${state.requestId}") return
        currentFontBannerKey = "missing:${currentMissingFonts.joinToString("|") { lowercaseFontName(it) }}"
        if (currentMissingFonts.isEmpty()) missingFontBanner.hide()
        else missingFontBanner.showMissing(currentMissingFonts)
    }

    /**
     * Each known failure gets its own message; null and any other value fall back to the
     * unknown-error string.
     */
    private fun fontFailureMessage(failure: GoogleFontFailure?): String = getString(
        when (failure) {
            GoogleFontFailure.NOT_ON_GOOGLE_FONTS -> UiR.string.missing_font_not_available
            GoogleFontFailure.PROVIDER_UNAVAILABLE -> UiR.string.missing_font_provider_unavailable
            GoogleFontFailure.SECURITY -> UiR.string.missing_font_security_error
            GoogleFontFailure.STORAGE -> UiR.string.missing_font_storage_error
            else -> UiR.string.missing_font_unknown_error
        },
    )

    /**
     * The dismissed key is cleared so the progress banner for this download shows even after an
     * earlier dismiss.
     */
    private fun downloadMissingFonts() {
        dismissedFontBannerKey = ""
        GoogleFontRepository.download(requireContext(), currentMissingFonts)
    }

    /**
     * Records the key of the content shown now; see the dismissedFontBannerKey rule.
     */
    private fun fontBannerDismiss() {
        dismissedFontBannerKey = currentFontBannerKey
        missingFontBanner.hide()
    }

    /**
     * The bundle holds "cancelled" and "password". A cancel abandons the password open; a missing
     * password is sent as an empty string.
     */
    private fun onPasswordResult(result: Bundle) {
        if (result.getBoolean("cancelled")) {
            viewModel.cancelPasswordOpen()
        } else {
            viewModel.submitPassword(result.getString("password").orEmpty())
        }
    }

    /**
     * "apply" sets the password (missing becomes empty) and "remove" clears it. Any other or
     * missing action is ignored.
     */
    private fun onProtectionResult(result: Bundle) {
        when (result.getString("action")) {
            "apply" ->
                viewModel.setDocumentPassword(result.getString("password").orEmpty())
            "remove" -> viewModel.removeDocumentPassword()
        }
    }

    /**
     * Redraws the whole screen from one state value. Every view is set on each call, so the order
     * between calls does not matter.
     */
    internal fun renderUiState(ui: SheetsUiState) {
        val isEdit = ui.mode == SheetMode.EDIT
        // The ribbon shows only in edit mode with the ribbon flag on. A set flag in read mode
        // keeps it hidden.
        val ribbonShown = isEdit && ui.ribbonOpen

        // Topbar mode visual.
        topbar.setTitleText(ui.title)
        // The top bar's edit look, the reading toolbar's state and the undo/redo buttons follow
        // the state.
        topbar.setEditMode(isEdit)
        readingToolbar.setReading(!isEdit)
        topbar.setUndoRedoEnabled(ui.canUndo, ui.canRedo)

        // Grid mode.
        grid.setEditMode(isEdit)

        // Formula bar mirrors the selected cell unless the in-cell editor is open.
        fbar.setEnabledEdit(isEdit)
        // The name box always shows the selected cell's reference.
        fbar.setName(ui.cellRef)
        // While the in-cell editor is visible, the bar's text is left alone. Otherwise a state
        // render would overwrite text the user is typing.
        if (!cellEditor.isVisible) fbar.setTextSilent(ui.formulaText)

        // QuickBar + its hairline (shown only in edit mode).
        quickbar.visibility = if (isEdit) View.VISIBLE else View.GONE
        // The hairline follows the quick bar so no divider shows in read mode.
        quickbarHair.visibility = if (isEdit) View.VISIBLE else View.GONE

        // QuickBar reflects the cell state and chevron direction.
        quickbar.setRibbonOpen(ui.ribbonOpen)
        // The quick bar's buttons reflect the selected cell's formatting.
        quickbar.reflect(ui.cellState)

        // Ribbon — re-render the current tab on the closed → open transition.
        if (ribbonShown && !lastRibbonOpen) {
            // Rendered only on the closed → open change. Example: renders with shown false, true,
            // true call renderTab once, on the second.
            ribbon.renderTab(ribbon.currentTab)
        }
        // Saved for the next render's change check.
        lastRibbonOpen = ribbonShown
        ribbon.visibility = if (ribbonShown) View.VISIBLE else View.GONE
        if (ribbonShown) {
            // Cell state, freeze and zoom are pushed only while the ribbon is shown.
            ribbon.reflect(ui.cellState, ui.frozen)
            ribbon.reflectZoom(ui.zoom)
        }

        // Tabs.
        tabs.render(ui.sheetNames, ui.activeSheet, isEdit)

        // Sync grid's zoom when it is set from outside the grid. Avoid a
        // pinch loop by only syncing when the diff exceeds a hair.
        if (abs(ui.zoom - grid.currentZoom()) > 0.004f) {
            // Example: state 1.0 with grid 1.003 differs by 0.003, so nothing is pushed and the
            // grid keeps its pinch zoom; state 1.25 with grid 1.0 is pushed.
            grid.setZoomExternal(ui.zoom)
        }

        // Stats bar visibility.
        stats.text = ui.statsText
        // Empty stats text hides the bar; any text shows it.
        stats.visibility = if (ui.statsText.isEmpty()) View.GONE else View.VISIBLE

        // Hidden when dismissed, ineligible, without suggestions, in edit mode, or whenever the
        // ribbon flag is set, even in read mode.
        smartHint.visibility = if (
            smartHintDismissed || !smartHintEligible || smartSuggestionCount <= 0 || isEdit || ui.ribbonOpen
        ) View.GONE else View.VISIBLE
        // Find state is read as a value here rather than collected, so the bar redraws on every
        // UI-state render, with edit mode passed along.
        val find = viewModel.findState.value
        findBar.render(find.current, find.count, find.label, find.busy, isEdit, find.limitReached)
    }

    /**
     * Refresh formula suggestions for the current editor text; anything that
     * isn't a formula dismisses them.
     */
    internal fun refreshFormulaSuggestions(text: String, cursor: Int) {
        // Anything not starting with "=" closes the popup. Example: "12" dismisses and "=SU" goes
        // on to suggest.
        if (!text.startsWith('=')) {
            formulaSuggestions.dismiss()
            return
        }
        // Makes sure the workbook formula index exists before its value is read below.
        viewModel.ensureFormulaIndex()
        val activeCell = viewModel.currentSelection()
        // Uses the cell being edited when the editor has one (row and column 0 or more), else the
        // selection's anchor. Example: editingRow -1 with anchor row 4 targets row 4.
        val targetRow = cellEditor.editingRow.takeIf { it >= 0 } ?: activeCell.anchorR
        val targetCol = cellEditor.editingCol.takeIf { it >= 0 } ?: activeCell.anchorC
        val result = formulaEngine.suggest(
            text,
            cursor,
            viewModel.formulaWorkbookIndex.value,
            viewModel.uiState.value.activeSheet,
            targetRow,
            targetCol,
            activeCell,
            formulaUsage.snapshot(),
        )
        // The popup shows or updates from the engine's result.
        formulaSuggestions.submit(result)
    }

    /**
     * Reads the formula bar, since it mirrors the in-cell editor's text.
     */
    internal fun currentEditorText(): String = fbar.text()

    /**
     * The cursor comes from the bar when its input has focus, else from the in-cell editor.
     */
    internal fun currentEditorCursor(): Int =
        if (fbar.inputHasFocus()) fbar.cursor() else cellEditor.cursor()

    /**
     * Turns the tapped selection into a reference string and lets the engine place it into the
     * formula at the cursor. The result is applied to both inputs.
     */
    private fun insertGridReference(selection: GridSelection) {
        val reference = formulaSelectionRef(selection)
        val edit = formulaEngine.replaceReference(
            currentEditorText(),
            currentEditorCursor(),
            reference,
        )
        applyFormulaEdit(edit)
    }

    /**
     * Seeds "=" with the cursor after it (position 1) in both inputs and focuses the bar, then
     * shows suggestions. An edit is started at the anchor only when none is open; an open edit
     * just has its text replaced.
     */
    internal fun startFormulaFromFx() {
        val edit = FormulaEdit("=", 1)
        formulaEditingInBar = true
        fbar.setMirrorText(edit.text, edit.cursor)
        fbar.setEditing(true)
        cellEditor.setMirrorText(edit.text, edit.cursor)
        fbar.focusInput(true)
        refreshFormulaSuggestions(edit.text, edit.cursor)
        // Checked after the mirror and focus calls, so an edit already in progress is not
        // restarted.
        if (!cellEditor.isVisible) viewModel.beginEditAtAnchor(edit.text, false)
    }

    /**
     * The dispatcher runs only enabled callbacks. Disabling this one first lets the re-dispatched
     * press reach the host instead of re-entering handleOnBackPressed.
     */
    private fun leaveEditor() {
        // Disable the callback so the host's normal back flow runs.
        backCallback.isEnabled = false
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    // Back from the editor: exit directly when nothing changed, otherwise ask
    // whether to save first.
    internal fun handleEditorBack() {
        // With no changes the screen exits at once, without a prompt.
        if (!viewModel.documentHasChanges()) {
            viewModel.exitWithoutChanges()
            return
        }
        // A prompt already on screen absorbs the press.
        if (unsavedPromptVisible) return
        unsavedPromptVisible = true
        // Save passes true so the view-model exits once saving ends; discard exits without saving.
        // Dismissing the dialog in any way clears the guard.
        UnsavedChangesPrompt.show(
            requireContext(),
            { viewModel.saveCurrent(true) },
            viewModel::exitWithoutChanges,
        ).setOnDismissListener { unsavedPromptVisible = false }
    }

    // Apply a deferred action after committing the open in-grid editor first.
    private fun afterCellCommit(action: () -> Unit) {
        // With the editor visible, the action is handed to commitCell as its callback instead of
        // running immediately, so it runs after the cell is committed. With no editor it runs now.
        if (cellEditor.isVisible) {
            // A null editor text commits as an empty string, and advance is false, so the
            // selection does not move.
            commitEditor(cellEditor.text?.toString().orEmpty(), false, action)
        } else action()
    }

    // ─────────────────────────────────────────────────────────────────────────
    // ⋮ overflow menu
    // ─────────────────────────────────────────────────────────────────────────

    internal fun showOverflowMenu() {
        // The save extension decides the convert row and the save-as label.
        val ext = viewModel.saveExt()
        val title = viewModel.uiState.value.title
        // An ods workbook is offered an xlsx download; every other extension is offered ods.
        val convertItem = if (ext == "ods") {
            XMenuItem(UiR.drawable.ic_download, getString(R.string.sh_menu_dl_xlsx)) { menuSaveAsXlsx(title) }
        } else {
            XMenuItem(UiR.drawable.ic_download, getString(R.string.sh_menu_dl_ods)) { menuSaveAsOds(title) }
        }
        // Undo/redo are listed only in edit mode.
        val editItems: List<XMenuItem?> = if (viewModel.uiState.value.mode == SheetMode.EDIT) {
            // Undo, redo and a null entry head the list only in edit mode; read mode adds nothing.
            listOf(
                XMenuItem(UiR.drawable.ic_undo, getString(R.string.sh_cd_undo)) { viewModel.undo() },
                XMenuItem(UiR.drawable.ic_redo, getString(R.string.sh_cd_redo)) { viewModel.redo() },
                null,
            )
        } else {
            emptyList()
        }
        // Null entries sit between groups of rows. The protection row passes whether the document
        // has a password now.
        val items = listOf(
            XMenuItem(UiR.drawable.ic_open, getString(R.string.sh_menu_open)) { menuOpenFile() },
            XMenuItem(UiR.drawable.ic_newdoc, getString(R.string.sh_menu_new)) {
                // A new workbook is always xlsx.
                viewModel.newDoc("xlsx", null)
            },
            null,
            XMenuItem(UiR.drawable.ic_save, getString(R.string.sh_menu_save)) {
                viewModel.saveCurrent(false)
            },
            XMenuItem(UiR.drawable.ic_download, getString(R.string.sh_menu_save_as_dyn, ext)) {
                // Save-as keeps the current format; see launchSaveAs.
                launchSaveAs()
            },
            XMenuItem(
                UiR.drawable.ic_lock,
                getString(UiR.string.protect_title),
            ) {
                // The dialog's result returns through the "office-document-protection" listener
                // set in onViewCreated.
                DocumentProtectionDialog.show(
                    childFragmentManager,
                    viewModel.hasDocumentPassword(),
                )
            },
            convertItem,
            XMenuItem(UiR.drawable.ic_download, getString(R.string.sh_menu_dl_pdf)) {
                // The PDF is named from the title.
                menuSaveAsPdf(title)
            },
            null,
            XMenuItem(UiR.drawable.ic_search, getString(UiR.string.find_replace_title)) {
                // Opened in replace mode, which openFindReplace allows only in edit mode.
                openFindReplace(true)
            },
            XMenuItem(UiR.drawable.ic_table, getString(R.string.sh_menu_goto)) { menuGoToPrompt() },
            XMenuItem(UiR.drawable.ic_tools_grid, getString(SmartR.string.smart_tools)) { openSmartActions(true) },
            XMenuItem(UiR.drawable.ic_wordcount, getString(R.string.sh_menu_stats)) { menuStats(this) },
        )

        // A null title; undo and redo come before the fixed rows.
        SheetDialogs.menu(
            requireContext(),
            null,
            editItems + items,
        )
    }

    /**
     * Each save-as step signals the ads bridge before leaving for the system picker, then suggests
     * the title plus an extension. Example: "Budget" becomes "Budget.xlsx".
     */
    private fun menuSaveAsXlsx(name: String) {
        ExternalOpenAdsBridge.pendingOpenAds()
        createXlsxLauncher.launch("$name.xlsx")
    }
    /**
     * Same as the xlsx step, with the ".ods" extension and the ods launcher.
     */
    private fun menuSaveAsOds(name: String) {
        ExternalOpenAdsBridge.pendingOpenAds()
        createOdsLauncher.launch("$name.ods")
    }
    /**
     * Same again for PDF. Its result path ignores a cancel.
     */
    private fun menuSaveAsPdf(name: String) {
        ExternalOpenAdsBridge.pendingOpenAds()
        createPdfLauncher.launch("$name.pdf")
    }
    /**
     * The picker accepts spreadsheet, CSV and generic binary types. A picked uri is opened by the
     * view-model.
     */
    private fun menuOpenFile() {
        ExternalOpenAdsBridge.pendingOpenAds()
        openLauncher.launch(
            arrayOf(
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.ms-excel",
                "application/vnd.oasis.opendocument.spreadsheet",
                "text/csv",
                "text/comma-separated-values",
                "application/octet-stream",
            ),
        )
    }

    /**
     * Starts with an empty field; OK jumps to the typed reference.
     */
    private fun menuGoToPrompt() {
        SheetDialogs.prompt(
            requireContext(),
            getString(R.string.sh_goto_title),
            "",
        ) { ref -> viewModel.goTo(ref) }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // SmartActionsHost
    // ─────────────────────────────────────────────────────────────────────────

    override suspend fun smartDocumentContext(): SmartDocumentContext? =
        viewModel.smartDocumentContext()

    /**
     * Builds a snapshot of the workbook for the given smart action id; null when the view-model
     * cannot make one.
     */
    override suspend fun smartDocumentSnapshot(
        id: SmartActionId,
    ): SmartDocumentSnapshot? = viewModel.smartDocumentSnapshot(id)

    /**
     * Only an activity acting as SmartActionsNavigator receives the output; with any other
     * activity nothing happens.
     */
    override fun shareSmartActionOutput(output: SmartActionOutput) {
        (activity as? SmartActionsNavigator)?.shareSmartActionOutput(output)
    }

    /**
     * Same cast as sharing; the output is opened instead of shared.
     */
    override fun openSmartActionOutput(output: SmartActionOutput) {
        (activity as? SmartActionsNavigator)?.openSmartActionOutput(output)
    }

    /**
     * The tools entry opens the bottom sheet in picker mode.
     */
    override fun openDocumentTools() {
        openSmartActions(pickerMode = true)
    }

    /**
     * A save without exiting afterwards.
     */
    override fun saveCurrentDocument() {
        viewModel.saveCurrent(false)
    }

    /**
     * The mode is set only when it differs, so a matching mode causes no setMode call.
     */
    override fun enterEditMode() {
        if (viewModel.uiState.value.mode != SheetMode.EDIT) {
            viewModel.setMode(SheetMode.EDIT)
        }
    }

    /**
     * Same guard in the other direction.
     */
    override fun enterReadMode() {
        if (viewModel.uiState.value.mode != SheetMode.READ) {
            viewModel.setMode(SheetMode.READ)
        }
    }

    /**
     * Runs in the view's lifecycle scope. A null context returns early, leaving the previous count
     * and badge. Otherwise the actions are ranked, the store's hint decision is saved, and the
     * badge and hint count update.
     */
    private fun refreshSmartActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            val context = viewModel.smartDocumentContext() ?: return@launch
            val store = SmartPersonalizationStore(requireContext())
            val actions = SmartActionRanker.suggestions(context, store)
            val hint = store.hintDecision(context, actions)
            smartSuggestionCount = actions.size
            smartHintEligible = hint.show
            smartHintDocumentKey = hint.documentKey
            topbar.setSmartCount(actions.size)
            smartHint.bind(hint.count)
            // Visibility is worked out here as well as in renderUiState, so the hint shows without
            // waiting for a state change.
            if (smartHintDismissed || !hint.show || viewModel.uiState.value.ribbonOpen ||
                viewModel.uiState.value.mode == SheetMode.EDIT
            ) {
                smartHint.visibility = View.GONE
            } else {
                // Only a hint that really becomes visible is marked as shown in the store.
                store.markHintShown(hint)
                smartHint.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Prepares a COMPATIBILITY snapshot and shares it as an output. A null snapshot throws inside
     * runCatching, and any failure becomes a 3.5 s toast with the error's message or a fixed
     * fallback.
     */
    private fun shareCurrentDocument() {
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                val snapshot = viewModel.smartDocumentSnapshot(SmartActionId.COMPATIBILITY)
                    ?: throw IllegalStateException("Cannot prepare the workbook.")
                SmartActionOutput(
                    snapshot.absolutePath,
                    snapshot.displayName,
                    snapshot.mimeType,
                    SmartActionId.COMPATIBILITY,
                )
            }.onSuccess { output ->
                shareSmartActionOutput(output)
            }.onFailure { error ->
                showToast(error.message ?: "Cannot share this workbook.", 3500L)
            }
        }
    }

    /**
     * Eligibility is cleared before the sheet opens, so later state renders keep the hint hidden.
     */
    private fun openSmartActions(pickerMode: Boolean = false) {
        smartHintEligible = false
        smartHint.visibility = View.GONE
        SmartActionsBottomSheet.show(
            childFragmentManager,
            pickerMode,
        )
    }

    /**
     * The dismissal is saved under the current document key, and the flag keeps the hint hidden
     * for this instance.
     */
    private fun dismissSmartHint() {
        smartHintDismissed = true
        smartHintEligible = false
        SmartPersonalizationStore(requireContext()).dismissHint(smartHintDocumentKey)
        smartHint.visibility = View.GONE
    }

    /**
     * Takes the first clip item as text. A missing clipboard, no clip or an empty clip all pass an
     * empty string.
     */
    private fun pasteFromSystem() {
        val cb = requireContext().getSystemService(ClipboardManager::class.java)
        val text = cb?.primaryClip?.takeIf { it.itemCount > 0 }
            ?.getItemAt(0)?.coerceToText(requireContext())?.toString().orEmpty()
        viewModel.pasteSystem(text)
    }

    /**
     * Previous query, replacement and match options are read before the view-model opens find, and
     * the bar reopens with them. Replace mode needs both the request and edit mode.
     */
    private fun openFindReplace(replaceMode: Boolean = false) {
        val find = viewModel.findState.value
        val editing = viewModel.uiState.value.mode == SheetMode.EDIT
        viewModel.openFindReplace()
        findBar.open(
            find.query,
            find.replacement,
            find.matchCase,
            find.wholeWord,
            editing,
            replaceMode && editing,
        )
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Tab long-press menu
    // ─────────────────────────────────────────────────────────────────────────

    private fun tabMenuShow(index: Int) {
        // An index with no sheet name gives an empty menu title.
        val name = viewModel.uiState.value.sheetNames.getOrNull(index).orEmpty()
        // The sheet's name is the menu title; delete is drawn as a danger row.
        SheetDialogs.menu(
            requireContext(),
            name,
            listOf(
                XMenuItem(UiR.drawable.ic_pencil, getString(R.string.sh_rename)) { tabRenamePrompt(index, name) },
                XMenuItem(UiR.drawable.ic_newdoc, getString(R.string.sh_duplicate)) { tabDuplicate(index) },
                XMenuItem(UiR.drawable.ic_clear, getString(R.string.sh_delete_sheet), danger = true) {
                    tabDeleteConfirm(index, name)
                },
            ),
        )
    }

    /**
     * The prompt opens holding the current name; OK renames the sheet at that index.
     */
    private fun tabRenamePrompt(index: Int, current: String) {
        SheetDialogs.prompt(
            requireContext(),
            getString(R.string.sh_rename_title),
            current,
        ) { name -> viewModel.renameSheet(index, name) }
    }

    /**
     * Duplicates the sheet at the index; the view-model handles the rest.
     */
    private fun tabDuplicate(index: Int) {
        viewModel.duplicateSheet(index)
    }

    /**
     * The message includes the sheet name; the sheet is deleted only on confirm.
     */
    private fun tabDeleteConfirm(index: Int, name: String) {
        SheetDialogs.confirm(
            requireContext(),
            getString(R.string.sh_delete_confirm, name),
            getString(R.string.sh_delete),
        ) { viewModel.deleteSheet(index) }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // commitEditor / commitEditorIfOpen — shared commit path used by the
    // formula bar, the in-cell editor and composite actions.
    // ─────────────────────────────────────────────────────────────────────────

    private fun commitEditor(text: String, advance: Boolean, advanceCb: (() -> Unit)? = null) {
        // Commits to the cell the in-cell editor opened, not to the current selection. With no
        // such cell (row or column below 0), nothing is written and any callback runs at once.
        val row = cellEditor.editingRow
        val col = cellEditor.editingCol
        if (row < 0 || col < 0) { advanceCb?.invoke(); return }

        // Example: "=SUM(A1:A3)" is recorded for suggestion ranking; "12" is not.
        if (text.startsWith("=")) formulaUsage.recordFormula(text)
        // The popup closes before the commit, so it does not outlive the edit.
        formulaSuggestions.dismiss()
        // The view-model writes the cell, moves the selection when advance is true, and runs the
        // callback.
        viewModel.commitCell(row, col, text, advance, advanceCb)
    }

    /**
     * If an in-cell editor is currently visible, commit its contents before
     * any composite action (tab switch / ribbon toggle / selection change) runs.
     */
    private fun commitEditorIfOpen() {
        // Does nothing unless the in-cell editor is visible. Its text is committed without
        // advancing and without a callback.
        if (!cellEditor.isVisible) return
        commitEditor(cellEditor.text?.toString().orEmpty(), false)
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Events
    // ─────────────────────────────────────────────────────────────────────────

    internal fun handleEvent(ev: SheetEvent) {
        // One branch per event type; each touches only the views that event concerns.
        when (ev) {
            is SheetEvent.ExitReady -> leaveEditor()
            is SheetEvent.SheetLoaded -> {
                // An open is logged as successful before the grid is drawn.
                DocumentAnalytics.result("office_sheets", "open", "success", "spreadsheet")
                // Refresh the grid with the new sheet, then finish after layout so
                // the measured grid width is available.
                grid.setSheet(viewModel.uiState.value.activeSheet, viewModel.gridInfo.value, true)
                // Finished after the grid's next layout pass, so onSheetLoaded reads a measured
                // width.
                grid.post { onSheetLoaded(ev) }
            }
            is SheetEvent.SaveCompleted -> {
                // Logs a successful save with the current save extension.
                DocumentAnalytics.result("office_sheets", "save", "success", viewModel.saveExt())
            }
            is SheetEvent.Toast -> showToast(ev.message, ev.durationMs)
            is SheetEvent.RequestPassword -> DocumentPasswordDialog.show(childFragmentManager, ev.format, ev.wrong)
            is SheetEvent.RequestSaveAs -> launchSaveAs()
            is SheetEvent.GridDirty -> {
                // Marks the grid dirty for this generation in the given pixel rect; structural
                // changes are flagged.
                grid.setGeneration(ev.generation, ev.rectPx, ev.structural)
            }
            is SheetEvent.SelectCell -> {
                // Both the grid and the view-model get the selection, even when no scroll is asked
                // for.
                grid.setSelectionValue(ev.sel)
                viewModel.onSelectionChanged(ev.sel)
                if (ev.scroll) {
                    val sel = ev.sel
                    // The rect comes from cumulative positions. Example: columns of 100 px with
                    // c1=2 and c2=3 give x=pos(2)=200 and width pos(4)−pos(2)=200; rows are
                    // measured the same way.
                    grid.ensureVisible(
                        floatArrayOf(
                            grid.cols.pos(sel.c1),
                            grid.rows.pos(sel.r1),
                            grid.cols.pos(sel.c2 + 1) - grid.cols.pos(sel.c1),
                            grid.rows.pos(sel.r2 + 1) - grid.rows.pos(sel.r1),
                        ),
                    )
                }
            }
            is SheetEvent.BeginCellEdit -> {
                // When the cell is not to take focus, typing is treated as happening in the bar.
                formulaEditingInBar = !ev.focusCell
                // Rects with fewer than 4 values are ignored, and no editor opens.
                if (ev.rectPx.size >= 4) {
                    grid.setEditingRect(ev.rectPx)
                    // The grid-space rect is converted to view coordinates. Zoom is scaled by
                    // density, e.g. 1.5 × 2.75 = 4.125.
                    val viewRect = grid.gridRectToView(ev.rectPx)
                    val zoomDp = grid.currentZoom() * resources.displayMetrics.density
                    val cellState = viewModel.uiState.value.cellState
                    cellEditor.show(
                        ev.r,
                        ev.c,
                        viewRect,
                        ev.text,
                        zoomDp,
                        ev.focusCell,
                        cellState.font,
                        cellState.b,
                        cellState.i,
                        cellState.color,
                    )
                    // The bar takes the same text and switches to editing. When the cell does not
                    // take focus, the bar's input gets it instead.
                    fbar.setMirrorText(ev.text)
                    fbar.setEditing(true)
                    if (!ev.focusCell) fbar.focusInput(true)
                    // Suggestions are built with the cursor at the end of the seeded text.
                    refreshFormulaSuggestions(ev.text, ev.text.length)
                }
            }
            is SheetEvent.EndCellEdit -> {
                // Teardown order: popup, grid editing rect, overlay, then the bar leaves editing
                // and shows the committed formula text from state.
                formulaSuggestions.dismiss()
                grid.setEditingRect(null)
                cellEditor.hide()
                fbar.setEditing(false)
                fbar.setTextSilent(viewModel.uiState.value.formulaText)
            }
            is SheetEvent.HideKeyboard -> {
                // Hides the soft keyboard using the grid's window token; nothing happens if the
                // service is missing.
                val imm = requireContext().getSystemService(InputMethodManager::class.java)
                imm?.hideSoftInputFromWindow(grid.windowToken, 0)
            }
        }
    }

    /**
     * After a sheet loads, seed the viewport width (at least 320px), open the
     * in-cell editor when requested in edit mode, and refresh or reset the
     * smart-action hint.
     */
    private fun onSheetLoaded(ev: SheetEvent.SheetLoaded) {
        // The viewport width has a floor of 320. Example: an unmeasured width of 0 becomes 320,
        // and 1080 stays 1080.
        val w = grid.width.toFloat()
        viewModel.viewportWidthPx = if (w > 320f) w else 320f
        // Auto-focus opens an edit at the anchor only in edit mode, with no text seed.
        if (ev.autoFocusEditor && viewModel.uiState.value.mode == SheetMode.EDIT) {
            // Skip if an edit is already in progress.
            if (!cellEditor.isVisible) viewModel.beginEditAtAnchor(null, false)
        }
        // Without eager analysis, the badge and hint are reset to zero and hidden instead of
        // ranking actions.
        if (viewModel.shouldEagerlyAnalyzeSmartActions()) {
            refreshSmartActions()
        } else {
            smartSuggestionCount = 0
            smartHintEligible = false
            smartHint.visibility = View.GONE
            topbar.setSmartCount(0)
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Clipboard
    // ─────────────────────────────────────────────────────────────────────────

    private fun copySel(cut: Boolean) {
        // The view-model passes the selection as TSV text, with cut when asked, and the text goes
        // to the clipboard.
        viewModel.copySelection(cut) { tsv -> copyToClipboard(tsv) }
    }

    private fun copyToClipboard(tsv: String) {
        // No clipboard service means no copy.
        val cm = requireContext().getSystemService(ClipboardManager::class.java) ?: return
        // The TSV is set as plain text with a fixed label.
        cm.setPrimaryClip(ClipData.newPlainText("EZTSheet", tsv))
    }

    // ─────────────────────────────────────────────────────────────────────────
    // SAF result handlers
    // ─────────────────────────────────────────────────────────────────────────

    private fun launchSaveAs() {
        // An ods workbook is saved as ods; every other extension is saved as xlsx, named from the
        // title.
        val base = viewModel.uiState.value.title
        // The ads bridge is signalled before the system picker opens, as in the menu save-as
        // steps.
        ExternalOpenAdsBridge.pendingOpenAds()
        val ext = viewModel.saveExt()
        if (ext == "ods") createOdsLauncher.launch("$base.ods") else createXlsxLauncher.launch("$base.xlsx")
    }

    /**
     * A cancelled pick (null) cancels the view-model's pending exit after save, so a
     * save-then-exit is abandoned rather than left waiting.
     */
    private fun handleOdsExportResult(uri: Uri?) {
        if (uri != null) viewModel.exportAs(uri, "ods")
        else viewModel.cancelExitAfterSave()
    }
    /**
     * Same as the ods handler, with the xlsx format.
     */
    private fun handleXlsxExportResult(uri: Uri?) {
        if (uri != null) viewModel.exportAs(uri, "xlsx")
        else viewModel.cancelExitAfterSave()
    }
    /**
     * Unlike the xlsx and ods handlers, a null uri does nothing here.
     */
    private fun handleXlsxExportResultPdf(uri: Uri?) {
        if (uri != null) viewModel.exportAs(uri, "pdf")
    }

    // ─────────────────────────────────────────────────────────────────────────
    // SheetRibbon.Listener / GridView.Listener
    // ─────────────────────────────────────────────────────────────────────────

    override fun onAdjustDec(delta: Int) {
        // Ribbon and grid callbacks below pass their arguments straight to the view-model, unless
        // they build a dialog.
        viewModel.adjustDec(delta)
    }

    override fun onAlignH(align: Int) {
        viewModel.setAlignH(align)
    }

    override fun onAlignV(align: Int) {
        viewModel.setAlignV(align)
    }

    /**
     * Auto-fits one column (cols true) or row at the index.
     */
    override fun onAutoFitAxis(cols: Boolean, index: Int) {
        viewModel.autoFitAxis(cols, index)
    }

    override fun onBold() {
        viewModel.toggleBold()
    }

    /**
     * Three border choices; each passes its mode string to setBorders.
     */
    override fun onBorderMenu() {
        SheetDialogs.menu(
            requireContext(),
            getString(R.string.sh_border),
            listOf(
                XMenuItem(R.drawable.ic_border_all, getString(R.string.sh_border_all)) { viewModel.setBorders("all") },
                XMenuItem(null, getString(R.string.sh_border_outer)) { viewModel.setBorders("outer") },
                XMenuItem(UiR.drawable.ic_close, getString(R.string.sh_border_none)) { viewModel.setBorders("none") },
            ),
        )
    }

    /**
     * Passes false so the ribbon closes instead of toggling.
     */
    override fun onCloseRibbon() {
        viewModel.toggleRibbon(false)
    }

    override fun onColDel() {
        viewModel.delCols()
    }

    override fun onColIns() {
        viewModel.insCols()
    }

    /**
     * Read mode offers only copy. Edit mode adds cut, both pastes, sorts, clears, row changes and
     * merge, whose label follows the cell's merged flag.
     */
    override fun onContextMenu(sel: GridSelection) {
        if (viewModel.uiState.value.mode != SheetMode.EDIT) {
            SheetDialogs.menu(
                requireContext(),
                null,
                listOf(XMenuItem(null, getString(R.string.sh_copy)) { copySel(false) }),
            )
            return
        }
        val merged = viewModel.uiState.value.cellState.merged
        SheetDialogs.menu(
            requireContext(),
            null,
            listOf(
                XMenuItem(null, getString(R.string.sh_cut)) { copySel(true) },
                XMenuItem(null, getString(R.string.sh_copy)) { copySel(false) },
                XMenuItem(null, getString(R.string.sh_paste)) { viewModel.paste() },
                XMenuItem(null, getString(R.string.sh_paste_sys)) { pasteFromSystem() },
                null,
                XMenuItem(null, getString(R.string.sh_sort_az)) { viewModel.sortSelection(true) },
                XMenuItem(null, getString(R.string.sh_sort_za)) { viewModel.sortSelection(false) },
                null,
                XMenuItem(UiR.drawable.ic_clear, getString(R.string.sh_clear)) { viewModel.clearContents() },
                XMenuItem(null, getString(R.string.sh_clear_fmt)) { viewModel.clearFormats() },
                XMenuItem(R.drawable.ic_row_ins, getString(R.string.sh_row_ins)) { viewModel.insRows(false) },
                XMenuItem(R.drawable.ic_row_del, getString(R.string.sh_row_del)) { viewModel.delRows() },
                XMenuItem(
                    R.drawable.ic_merge,
                    getString(if (merged) R.string.sh_unmerge else R.string.sh_merge),
                ) { viewModel.toggleMerge() },
            ),
        )
    }

    /**
     * "No fill" comes back as null and is stored as 0.
     */
    override fun onFillColor() {
        SheetDialogs.palette(
            requireContext(),
            getString(R.string.sh_fill_color),
            getString(R.string.sh_no_fill),
        ) { color -> viewModel.setFillColor(color ?: 0) }
    }

    /**
     * Passes the drag's source and destination selections to the view-model.
     */
    override fun onFillDrag(src: GridSelection, dst: GridSelection) {
        viewModel.onFillDrag(src, dst)
    }

    override fun onFitScreen() {
        viewModel.fitScreen()
    }

    /**
     * Selection and sheet are captured before the picker opens, so a pick applies to them even if
     * the selection changes meanwhile. Keyboard visibility and bar focus are captured so the
     * keyboard can be restored afterwards.
     */
    override fun onFontMenu() {
        val context = requireContext()
        val selection = viewModel.currentSelection()
        val activeSheet = viewModel.uiState.value.activeSheet
        val editorVisible = cellEditor.isVisible
        // True only when the bar was the edit source and its input has focus now.
        val barHadFocus = formulaEditingInBar && fbar.inputHasFocus()
        // Remember whether the keyboard was up so it can be restored after the picker closes.
        val keyboardVisible = editorVisible &&
            ViewCompat.getRootWindowInsets(gridContainer)?.isVisible(WindowInsetsCompat.Type.ime()) == true
        // The system font repository is initialized before its recent names and state are read for
        // the picker.
        SystemFontRepository.initialize(context)
        FontPickerSheet.show(
            context,
            FontPickerOptions(
                getString(R.string.sh_font),
                getString(R.string.sh_font_default),
                getString(R.string.sh_font_equiv),
                viewModel.uiState.value.cellState.font,
                viewModel.documentFonts.value,
                SystemFontRepository.recentFontNames(context),
                ContextCompat.getColor(context, R.color.xls_acc),
            ),
            combine(SystemFontRepository.state, GoogleFontRepository.state) { system, google ->
                buildFontPickerSnapshot(system, google)
            },
            { font: FontEntry -> GoogleFontRepository.download(context, listOf(font.name)) },
            { restoreCellKeyboardAfterPicker(keyboardVisible, barHadFocus) },
            { entry: FontEntry? ->
                if (entry == null) {
                    // The default row (null) applies a fixed font name to the editor and to the
                    // captured selection, without a coroutine.
                    cellEditor.applyFont(selection.anchorR, selection.anchorC, "Calibri")
                    viewModel.setFontName("Calibri", selection, activeSheet)
                } else {
                    // A named font is saved as recent and applied inside a view-scoped coroutine,
                    // then set on the captured selection and sheet.
                    viewLifecycleOwner.lifecycleScope.launch {
                        SystemFontRepository.rememberRecent(context, entry.name)
                        cellEditor.applyFont(selection.anchorR, selection.anchorC, entry.name)
                        viewModel.setFontName(entry.name, selection, activeSheet)
                    }
                }
            },
        )
    }

    /**
     * Only when the keyboard was up and the view still exists. After a post, it checks again that
     * the view and the editor remain, then focuses the bar or the cell, whichever had input
     * before.
     */
    private fun restoreCellKeyboardAfterPicker(keyboardVisible: Boolean, barHadFocus: Boolean) {
        if (!keyboardVisible || view == null) return
        gridContainer.post {
            if (view != null && cellEditor.isVisible) {
                if (barHadFocus) fbar.focusInput(true) else cellEditor.restoreInputFocus()
            }
        }
    }

    override fun onFontSize(size: Float) {
        viewModel.setFontSize(size)
    }

    override fun onFreeze() {
        viewModel.toggleFreeze()
    }

    override fun onItalic() {
        viewModel.toggleItalic()
    }

    override fun onMerge() {
        viewModel.toggleMerge()
    }

    /**
     * The grid asks for offsets over this column and row range; they come back through
     * onOffsetsReady.
     */
    override fun onNeedOffsets(colStart: Int, rowStart: Int, colEnd: Int, rowEnd: Int) {
        viewModel.onNeedOffsets(colStart, rowStart, colEnd, rowEnd)
    }

    override fun onNumFmt(code: String) {
        viewModel.setNumFmt(code)
    }

    /**
     * Choosing a tab renders it and then pushes current cell, freeze and zoom state, so the new
     * tab's controls match the selection.
     */
    override fun onPickTab() {
        SheetDialogs.menu(
            requireContext(),
            getString(R.string.sh_pick_tab),
            SheetRibbon.TAB_IDS.map { tabId ->
                XMenuItem(null, getString(SheetRibbon.tabLabelRes(tabId))) {
                    ribbon.renderTab(tabId)
                    val ui = viewModel.uiState.value
                    ribbon.reflect(ui.cellState, ui.frozen)
                    ribbon.reflectZoom(ui.zoom)
                }
            },
        )
    }

    /**
     * Starts an edit at the given cell with no text seed.
     */
    override fun onRequestEdit(row: Int, col: Int) {
        viewModel.beginEdit(row, col, null, false)
    }

    override fun onResizeAxis(cols: Boolean, index: Int, size: Float) {
        viewModel.resizeAxis(cols, index, size)
    }

    override fun onRowDel() {
        viewModel.delRows()
    }

    override fun onRowIns() {
        viewModel.insRows(false)
    }

    /**
     * Keeps the in-cell editor over its cell while the grid scrolls. With no editing rect from the
     * grid, the rect is built from the cell's position and size; the zoom is scaled by density as
     * in BeginCellEdit.
     */
    override fun onScrolled() {
        if (!cellEditor.isVisible) return
        val row = cellEditor.editingRow
        val col = cellEditor.editingCol
        // Only the row is checked; a negative row leaves the editor where it is.
        if (row < 0) return
        val rect = grid.currentEditingRect() ?: floatArrayOf(
            grid.cols.pos(col),
            grid.rows.pos(row),
            grid.cols.sizeOf(col),
            grid.rows.sizeOf(row),
        )
        cellEditor.reposition(
            grid.gridRectToView(rect),
            grid.currentZoom() * resources.displayMetrics.density,
        )
    }

    /**
     * During formula entry, a user tap inserts the tapped reference instead of moving the edit.
     * Otherwise a user change commits the open edit before the selection updates.
     */
    override fun onSelectionChanged(sel: GridSelection, fromUser: Boolean) {
        // While a formula is being typed, tapping cells inserts their reference.
        if (fromUser && cellEditor.isVisible && currentEditorText().startsWith('=')) {
            insertGridReference(sel)
            return
        }
        // Changes not made by the user skip the commit and only update the view-model.
        if (fromUser) commitEditorIfOpen()
        viewModel.onSelectionChanged(sel)
    }

    override fun onStrike() {
        viewModel.toggleStrike()
    }

    /**
     * "Automatic" comes back as null and is stored as this fixed colour value.
     */
    override fun onTextColor() {
        SheetDialogs.palette(
            requireContext(),
            getString(R.string.sh_text_color),
            getString(R.string.sh_default),
        ) { color -> viewModel.setTextColor(color ?: 0xFF242424.toInt()) }
    }

    override fun onUnderline() {
        viewModel.toggleUnderline()
    }

    override fun onWrap() {
        viewModel.toggleWrap()
    }

    override fun onZoom100() {
        // Resets to 1.0, the same scale that 100 percent gives below.
        viewModel.setZoom(1.0f)
    }

    override fun onZoomGesture(zoom: Float) {
        // Each gesture step is sent to the view-model. renderUiState then pushes a value back to
        // the grid only when it differs by more than 0.004.
        viewModel.setZoom(zoom)
    }

    override fun onZoomPercent(percent: Int) {
        // Example: 150 percent becomes 1.5f.
        viewModel.setZoom(percent / 100.0f)
    }

    override fun requestTile(
        sheet: Int,
        left: Float,
        top: Float,
        width: Float,
        height: Float,
        zoom: Float,
        bmp: Bitmap,
        done: Runnable,
    ) {
        // The view-model draws the tile region at the zoom into the given bitmap and signals with
        // done.
        viewModel.renderTile(sheet, left, top, width, height, zoom, bmp, done)
    }

    // ─────────────────────────────────────────────────────────────────────────
    // toasts overlay helper — uses our own toasts container.
    // ─────────────────────────────────────────────────────────────────────────

    private fun showToast(msg: String, durationMs: Long) {
        // Each toast is its own TextView, stacked in the toasts column.
        val tv = TextView(requireContext()).apply {
            text = msg
            setTextColor(ContextCompat.getColor(requireContext(), UiR.color.on_primary))
            textSize = 13f
            setBackgroundResource(UiR.drawable.bg_toast)
            setPadding(
                dp(14f),
                dp(11f),
                dp(14f),
                dp(11f),
            )
        }
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = dp(8f) }
        toasts.addView(tv, lp)
        // Removed after the given duration; several toasts can be stacked at once.
        tv.postDelayed({ toasts.removeView(tv) }, durationMs)
    }

    /**
     * Truncates toward zero. Example: 14 at density 2.75 is 38.5, giving 38.
     */
    private fun dp(v: Float): Int = (v * resources.displayMetrics.density).toInt()

    /**
     * Asks the activity first, then the application context; null when neither provides one.
     */
    private fun findBannerAdProvider(): BannerAdProvider? =
        ((activity as? BannerAdProviderOwner)?.bannerAdProvider
            ?: (context?.applicationContext as? BannerAdProviderOwner)?.bannerAdProvider)

    /**
     * Every top-bar action is logged under the same two fixed labels plus its own action name.
     */
    private fun trackAction(action: String) {
        DocumentAnalytics.action("excelviewer", "office_sheets", action)
    }

    /**
     * Static wrappers so callers outside this class can run the screen's private steps with a
     * fragment passed in; each calls the matching instance code.
     */
    companion object {
        /** A missing font's name as the font banner keys spell it: lowercased. */
        @JvmStatic
        fun lowercaseFontName(name: String): String = name.lowercase()

        // Steps of this screen's menus, posted tasks and picker rows, for the Java callback tables
        // (SheetTabPromptAction, SheetTabAction, SheetsFragmentRunnable,
        // SheetsFragmentStringAction) that run them.

        @JvmStatic
        fun tabRenamePrompt(fragment: SheetsFragment, index: Int, current: String) = fragment.tabRenamePrompt(index, current)

        /**
         * Opens the delete confirmation; deleting itself is tabDeleteSheet.
         */
        @JvmStatic
        fun tabDeleteConfirm(fragment: SheetsFragment, index: Int, name: String) = fragment.tabDeleteConfirm(index, name)

        /** The delete confirmation's action: the sheet at [index] goes. */
        @JvmStatic
        fun tabDeleteSheet(fragment: SheetsFragment, index: Int) = fragment.viewModel.deleteSheet(index)

        /**
         * Same as the instance tabDuplicate.
         */
        @JvmStatic
        fun tabDuplicate(fragment: SheetsFragment, index: Int) = fragment.tabDuplicate(index)

        /** A toast's timeout: its view leaves the toast column. */
        @JvmStatic
        fun removeToast(fragment: SheetsFragment, toast: TextView) = fragment.toasts.removeView(toast)

        /**
         * Same key check as the instance method: it does nothing once the success key has changed.
         */
        @JvmStatic
        fun refreshFontBanner(fragment: SheetsFragment, state: GoogleFontState) = fragment.refreshFontBanner(state)

        /**
         * Expects to run after layout, like the posted call in handleEvent, so the grid width is
         * measured.
         */
        @JvmStatic
        fun onSheetLoaded(fragment: SheetsFragment, event: SheetEvent.SheetLoaded) = fragment.onSheetLoaded(event)

        /**
         * Each save-as wrapper signals the ads bridge and launches its picker with the title plus
         * extension.
         */
        @JvmStatic
        fun menuSaveAsXlsx(fragment: SheetsFragment, name: String) = fragment.menuSaveAsXlsx(name)

        @JvmStatic
        fun menuSaveAsOds(fragment: SheetsFragment, name: String) = fragment.menuSaveAsOds(name)

        @JvmStatic
        fun menuSaveAsPdf(fragment: SheetsFragment, name: String) = fragment.menuSaveAsPdf(name)

        // The rest of the screen's callbacks (borders, quick bar, top bar, hints, banners,
        // formula bar keys, menus) for SheetsFragmentBarAction and SheetsFragmentAction.

        @JvmStatic
        fun borderOuter(fragment: SheetsFragment) { fragment.viewModel.setBorders("outer") }

        /**
         * The three border wrappers mirror the rows of onBorderMenu.
         */
        @JvmStatic
        fun borderNone(fragment: SheetsFragment) { fragment.viewModel.setBorders("none") }

        @JvmStatic
        fun borderAll(fragment: SheetsFragment) { fragment.viewModel.setBorders("all") }

        /**
         * The quick bar's own onBold routes here.
         */
        @JvmStatic
        fun quickbarBold(fragment: SheetsFragment) { fragment.viewModel.toggleBold() }

        @JvmStatic
        fun quickbarUnderline(fragment: SheetsFragment) { fragment.viewModel.toggleUnderline() }

        @JvmStatic
        fun quickbarItalic(fragment: SheetsFragment) { fragment.viewModel.toggleItalic() }

        /**
         * Opens the same fill palette as the ribbon.
         */
        @JvmStatic
        fun quickbarFillColor(fragment: SheetsFragment) { fragment.onFillColor() }

        @JvmStatic
        fun quickbarMerge(fragment: SheetsFragment) { fragment.viewModel.toggleMerge() }

        /**
         * Applies the percent number format code.
         */
        @JvmStatic
        fun quickbarPercent(fragment: SheetsFragment) { fragment.viewModel.setNumFmt("0%") }

        /**
         * Passes true, as the quick bar's own insert-rows does; the context menu's insert passes
         * false.
         */
        @JvmStatic
        fun quickbarInsertRows(fragment: SheetsFragment) { fragment.viewModel.insRows(true) }

        /** The ribbon toggle: an open edit is committed first. */
        @JvmStatic
        fun quickbarToggleRibbon(fragment: SheetsFragment) {
            // Commits first, so the open edit is written before the ribbon changes.
            fragment.commitEditorIfOpen()
            fragment.viewModel.toggleRibbon()
        }

        @JvmStatic
        fun downloadMissingFonts(fragment: SheetsFragment) { fragment.downloadMissingFonts() }

        @JvmStatic
        fun fontBannerDismiss(fragment: SheetsFragment) { fragment.fontBannerDismiss() }

        @JvmStatic
        fun dismissSmartHint(fragment: SheetsFragment) { fragment.dismissSmartHint() }

        /**
         * These top-bar wrappers match the lambdas set in onViewCreated: they log, then run
         * through afterCellCommit.
         */
        @JvmStatic
        fun topbarBack(fragment: SheetsFragment) {
            fragment.trackAction("back")
            // Re-dispatches back, so backCallback's handling runs.
            fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        @JvmStatic
        fun topbarUndo(fragment: SheetsFragment) {
            fragment.trackAction("undo")
            // Undo runs only after any open edit is committed.
            fragment.afterCellCommit(fragment.viewModel::undo)
        }

        @JvmStatic
        fun topbarRedo(fragment: SheetsFragment) {
            fragment.trackAction("redo")
            // Same commit-first order for redo.
            fragment.afterCellCommit(fragment.viewModel::redo)
        }

        /** The top bar's save: logged, then saved once an open edit is committed. */
        @JvmStatic
        fun topbarSaveCommit(fragment: SheetsFragment) {
            fragment.trackAction("save")
            // Saves without exiting, after the commit.
            fragment.afterCellCommit { fragment.viewModel.saveCurrent(false) }
        }

        @JvmStatic
        fun topbarSearch(fragment: SheetsFragment) {
            fragment.trackAction("search")
            // Opens find in plain find mode after the commit.
            fragment.afterCellCommit { fragment.openFindReplace() }
        }

        @JvmStatic
        fun topbarSmart(fragment: SheetsFragment) {
            fragment.trackAction("smart_actions")
            // Opens smart actions, not in picker mode, after the commit.
            fragment.afterCellCommit { fragment.openSmartActions() }
        }

        @JvmStatic
        fun topbarShare(fragment: SheetsFragment) {
            fragment.trackAction("share")
            // Shares after the commit, so the snapshot includes the edit.
            fragment.afterCellCommit { fragment.shareCurrentDocument() }
        }

        @JvmStatic
        fun topbarToggleMode(fragment: SheetsFragment) {
            // Defers to toggleModeAction, so the mode is read after the commit.
            fragment.trackAction("toggle_mode")
            fragment.afterCellCommit { toggleModeAction(fragment) }
        }

        @JvmStatic
        fun topbarMenu(fragment: SheetsFragment) {
            fragment.trackAction("menu")
            // Shows the overflow menu once the commit is done.
            fragment.afterCellCommit(fragment::showOverflowMenu)
        }

        /** The menu's tools row: smart actions in picker mode. */
        @JvmStatic
        fun topbarOpenTools(fragment: SheetsFragment) { fragment.openSmartActions(true) }

        /**
         * Unlike topbarSaveCommit, this one saves without committing an open edit first.
         */
        @JvmStatic
        fun topbarSave(fragment: SheetsFragment) { fragment.viewModel.saveCurrent(false) }

        /**
         * Opens find without replace mode and without a commit.
         */
        @JvmStatic
        fun topbarOpenFind(fragment: SheetsFragment) { fragment.openFindReplace() }

        @JvmStatic
        fun topbarSmartActions(fragment: SheetsFragment) { fragment.openSmartActions() }

        /**
         * Same as topbarSmartActions: the bottom sheet opens outside picker mode.
         */
        @JvmStatic
        fun smartActionsOpen(fragment: SheetsFragment) { fragment.openSmartActions() }

        /**
         * Shares at once, without committing an open edit.
         */
        @JvmStatic
        fun shareDocumentAction(fragment: SheetsFragment) { fragment.shareCurrentDocument() }

        /** Read and edit mode swap. */
        @JvmStatic
        fun toggleModeAction(fragment: SheetsFragment) {
            // Swaps between edit and read based on the mode at call time.
            val mode = fragment.viewModel.uiState.value.mode
            fragment.viewModel.setMode(if (mode == SheetMode.EDIT) SheetMode.READ else SheetMode.EDIT)
        }

        /** The unsaved-changes prompt's save: saves, then exits. */
        @JvmStatic
        fun backSaveAndExit(fragment: SheetsFragment) { fragment.viewModel.saveCurrent(true) }

        /** The formula bar's cancel: suggestions close and the edit is dropped. */
        @JvmStatic
        fun fbarCancelEdit(fragment: SheetsFragment) {
            // Same order as the bar's own cancel: the popup first, then the edit.
            fragment.formulaSuggestions.dismiss()
            fragment.viewModel.cancelEdit()
        }

        /** Enter/Tab while suggestions show: takes the selected one; false when none is shown. */
        @JvmStatic
        fun fbarAcceptSuggestion(fragment: SheetsFragment): Boolean = fragment.formulaSuggestions.acceptSelected()

        /** Escape: closes the suggestions when they show; false otherwise, so the key goes on. */
        @JvmStatic
        fun fbarDismissSuggestions(fragment: SheetsFragment): Boolean =
            if (fragment.formulaSuggestions.isShowing) {
                // True only when it closed a showing popup.
                fragment.formulaSuggestions.dismiss()
                true
            } else false

        @JvmStatic
        fun menuFindReplace(fragment: SheetsFragment) { fragment.openFindReplace(true) }

        @JvmStatic
        fun menuGoToPrompt(fragment: SheetsFragment) { fragment.menuGoToPrompt() }

        @JvmStatic
        fun menuSmartActions(fragment: SheetsFragment) { fragment.openSmartActions(true) }

        /** The menu's statistics row: the selection's statistics show as a toast. */
        @JvmStatic
        fun menuStats(fragment: SheetsFragment) { fragment.viewModel.statsToast() }

        @JvmStatic
        fun menuUndo(fragment: SheetsFragment) { fragment.viewModel.undo() }

        @JvmStatic
        fun menuRedo(fragment: SheetsFragment) { fragment.viewModel.redo() }

        @JvmStatic
        fun menuOpenFile(fragment: SheetsFragment) { fragment.menuOpenFile() }

        @JvmStatic
        fun menuNewDoc(fragment: SheetsFragment) { fragment.viewModel.newDoc("xlsx", null) }

        @JvmStatic
        fun menuSave(fragment: SheetsFragment) { fragment.viewModel.saveCurrent(false) }

        @JvmStatic
        fun menuSaveAs(fragment: SheetsFragment) { fragment.launchSaveAs() }

        @JvmStatic
        fun menuProtection(fragment: SheetsFragment) { DocumentProtectionDialog.show(fragment.childFragmentManager, fragment.viewModel.hasDocumentPassword()) }

        @JvmStatic
        fun contextCut(fragment: SheetsFragment) { fragment.copySel(true) }

        @JvmStatic
        fun contextCopy(fragment: SheetsFragment) { fragment.copySel(false) }

        @JvmStatic
        fun contextCopyOnly(fragment: SheetsFragment) { fragment.copySel(false) }

        @JvmStatic
        fun contextPaste(fragment: SheetsFragment) { fragment.viewModel.paste() }

        @JvmStatic
        fun contextPasteSystem(fragment: SheetsFragment) { fragment.pasteFromSystem() }

        @JvmStatic
        fun contextSortAscending(fragment: SheetsFragment) { fragment.viewModel.sortSelection(true) }

        @JvmStatic
        fun contextSortDescending(fragment: SheetsFragment) { fragment.viewModel.sortSelection(false) }

        @JvmStatic
        fun contextClearContents(fragment: SheetsFragment) { fragment.viewModel.clearContents() }

        @JvmStatic
        fun contextClearFormats(fragment: SheetsFragment) { fragment.viewModel.clearFormats() }

        @JvmStatic
        fun contextInsertRows(fragment: SheetsFragment) { fragment.viewModel.insRows(false) }

        @JvmStatic
        fun contextDeleteRows(fragment: SheetsFragment) { fragment.viewModel.delRows() }

        @JvmStatic
        fun contextMerge(fragment: SheetsFragment) { fragment.viewModel.toggleMerge() }

        @JvmStatic
        fun tabAddSheet(fragment: SheetsFragment) { fragment.commitEditorIfOpen(); fragment.viewModel.addSheet() }

        /** The stats bar's tap: switches what the bar shows. */
        @JvmStatic
        fun statsClick(fragment: SheetsFragment, view: View) = fragment.viewModel.toggleStatsView()

        /** The password dialog's result. */
        @JvmStatic
        fun onPasswordResult(fragment: SheetsFragment, key: String, result: Bundle) = fragment.onPasswordResult(result)

        /** The protection dialog's result. */
        @JvmStatic
        fun onProtectionResult(fragment: SheetsFragment, key: String, result: Bundle) = fragment.onProtectionResult(result)

        /** The open picker's result: the workbook picked is opened; a cancel (null) does nothing. */
        @JvmStatic
        fun handleOpenResult(fragment: SheetsFragment, uri: Uri?) {
            // Same as the open launcher's callback.
            if (uri != null) fragment.viewModel.openUri(uri)
        }

        @JvmStatic
        fun handleXlsxExportResult(fragment: SheetsFragment, uri: Uri?) = fragment.handleXlsxExportResult(uri)

        @JvmStatic
        fun handleOdsExportResult(fragment: SheetsFragment, uri: Uri?) = fragment.handleOdsExportResult(uri)

        @JvmStatic
        fun handlePdfExportResult(fragment: SheetsFragment, uri: Uri?) = fragment.handleXlsxExportResultPdf(uri)

        /** The fill palette's pick; "no fill" (null) clears to 0. */
        @JvmStatic
        fun applyFillColor(fragment: SheetsFragment, color: Int?) = fragment.viewModel.setFillColor(color ?: 0)

        /** The text colour palette's pick; "automatic" (null) is the default ink. */
        @JvmStatic
        fun applyTextColor(fragment: SheetsFragment, color: Int?) =
            fragment.viewModel.setTextColor(color ?: 0xFF242424.toInt())

        /** A sheet tab's tap: an open edit is committed, then the sheet shows. */
        @JvmStatic
        fun tabSelect(fragment: SheetsFragment, index: Int) {
            // Commits before the switch so the edit stays on its own sheet's cell.
            fragment.commitEditorIfOpen()
            fragment.viewModel.setActiveSheet(index)
        }

        @JvmStatic
        fun tabMenuShow(fragment: SheetsFragment, index: Int) = fragment.tabMenuShow(index)

        /** The go-to prompt's OK: jumps to the typed reference. */
        @JvmStatic
        fun menuGoTo(fragment: SheetsFragment, ref: String) = fragment.viewModel.goTo(ref)

        /** An arrow key while suggestions show: moves the selection; false when none are shown. */
        @JvmStatic
        fun fbarMoveSuggestion(fragment: SheetsFragment, direction: Int): Boolean =
            fragment.formulaSuggestions.moveSelection(direction)

        @JvmStatic
        fun copyToClipboard(fragment: SheetsFragment, tsv: String) = fragment.copyToClipboard(tsv)

        /** The formula bar's commit (Enter / ✓). */
        @JvmStatic
        fun fbarCommit(fragment: SheetsFragment, text: String, advance: Boolean) = fragment.commitEditor(text, advance)

        /** The formula bar's text was edited: mirrored into the in-cell editor, suggestions refreshed. */
        @JvmStatic
        fun fbarMirrorText(fragment: SheetsFragment, cursor: Int, text: String) {
            // Note the argument order here is cursor before text, the reverse of the instance
            // lambdas. The body matches the bar's text-edited handler.
            fragment.formulaEditingInBar = true
            fragment.cellEditor.setMirrorText(text, cursor)
            fragment.refreshFormulaSuggestions(text, cursor)
        }

        /** Editing starts from the formula bar: an edit begins at the anchor cell. */
        @JvmStatic
        fun fbarBeginEdit(fragment: SheetsFragment, cursor: Int, text: String) {
            // Marks the bar as the source, starts an edit at the anchor with this text, then
            // suggests.
            fragment.formulaEditingInBar = true
            fragment.viewModel.beginEditAtAnchor(text, false)
            fragment.refreshFormulaSuggestions(text, cursor)
        }

        /** The in-cell editor's commit. */
        @JvmStatic
        fun fbarCommitText(fragment: SheetsFragment, text: String, advance: Boolean) = fragment.commitEditor(text, advance)

        /** The in-cell editor's text was edited: mirrored back into the formula bar, suggestions refreshed. */
        @JvmStatic
        fun fbarMirrorTextBar(fragment: SheetsFragment, cursor: Int, text: String) {
            // Marks the cell as the source and copies the text into the bar; cursor again comes
            // first.
            fragment.formulaEditingInBar = false
            fragment.fbar.setMirrorText(text, cursor)
            fragment.refreshFormulaSuggestions(text, cursor)
        }

        /**
         * A row of the ribbon tab picker: the tab [tabId] is rendered and reflects the current
         * cell, freeze and zoom state.
         */
        @JvmStatic
        fun pickTabRender(fragment: SheetsFragment, tabId: String) {
            // Same steps as the tab picker rows in onPickTab.
            fragment.ribbon.renderTab(tabId)
            val ui = fragment.viewModel.uiState.value
            fragment.ribbon.reflect(ui.cellState, ui.frozen)
            fragment.ribbon.reflectZoom(ui.zoom)
        }

        /**
         * Keys shared by newInstance and the boot call in onViewCreated; the two must stay equal.
         */
        private const val ARG_URI = "arg_uri"
        private const val ARG_AUTOSAVE = "arg_autosave"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_NEW_EXT = "arg_new_ext"
        private const val ARG_REQUIRE_SAVE_AS = "arg_require_save_as"

        /**
         * Builds the fragment with its boot arguments. Every parameter is optional, and the
         * save-as flag defaults to false.
         */
        fun newInstance(
            uri: Uri? = null,
            autosave: String? = null,
            title: String? = null,
            newExt: String? = null,
            requireSaveAs: Boolean = false,
        ): SheetsFragment {
            val fragment = SheetsFragment()
            val bundle = Bundle()
            // A null uri is stored as a null string, which onViewCreated reads back as a null Uri.
            bundle.putString(ARG_URI, uri?.toString())
            bundle.putString(ARG_AUTOSAVE, autosave)
            bundle.putString(ARG_TITLE, title)
            bundle.putString(ARG_NEW_EXT, newExt)
            // Read with a false default, so it is false unless stored true.
            bundle.putBoolean(ARG_REQUIRE_SAVE_AS, requireSaveAs)
            fragment.arguments = bundle
            return fragment
        }
    }
}
