package com.sysafen.ezteditor.feature.editor

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge
import com.sysafen.ezteditor.core.common.ReaderAdsConfig
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.ui.BannerAdSlotView
import com.sysafen.ezteditor.core.ui.FindReplaceBar
import com.sysafen.ezteditor.core.ui.MissingFontBannerView
import com.sysafen.ezteditor.feature.smartactions.SmartActionsBottomSheet
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHintView
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHost
import com.sysafen.ezteditor.feature.smartactions.SmartPersonalizationStore
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

// Click and change handlers wired in onViewCreated, plus the find/replace, header/footer
// and smart actions helpers. The other members of the class are declared elsewhere.
class EditorFragment : Fragment(), DocumentView.Listener, RibbonView.Listener, SmartActionsHost {

    private lateinit var smartHint: SmartActionsHintView
    private lateinit var bannerAdSlot: BannerAdSlotView
    internal lateinit var docView: DocumentView
    internal lateinit var findBar: FindReplaceBar
    private lateinit var missingFontBanner: MissingFontBannerView
    internal lateinit var readAloudController: ReadAloudController
    private var smartHintDismissed = false
    private var smartHintEligible = false
    private var smartHintDocumentKey: String? = null
    private var imeWasVisible = false
    private var nativeAdInViewport = false

    private var currentMissingFonts: List<String> = emptyList()
    private var currentFontBannerKey: String = ""
    private var dismissedFontBannerKey = ""

    /**
     * A null URI means the picker was closed without a choice. Nothing is opened.
     */
    private val openDocLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) viewModel.openUri(uri)
    }

    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) viewModel.insertImage(uri)
    }

    private val replaceImageLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) viewModel.imageReplace(uri)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ribbon.listener = this
        docView.listener = this
        updateChrome()
        viewModel.missingFonts.onEach { fonts ->
            currentMissingFonts = fonts
            // Joining the names gives one key per exact font list, so a dismissal covers only that
            // list and any change in the missing fonts shows the banner again.
            val key = fonts.joinToString("\u0001")
            currentFontBannerKey = key
            // An empty list always hides the banner, whatever was dismissed before.
            if (fonts.isEmpty() || key == dismissedFontBannerKey) {
                missingFontBanner.hide()
            } else {
                missingFontBanner.show(getString(R.string.font_banner_message))
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // The banner is suppressed only when the config flag is set and a native ad is in view.
        // The UI state is then re-rendered.
        docView.onNativeAdInViewportChanged = { visible ->
            nativeAdInViewport = visible
            bannerAdSlot.setSuppressed(
                ReaderAdsConfig.HIDE_BANNER_WHEN_NATIVE_AD_VISIBLE && visible,
            )
            renderUiState(viewModel.uiState.value)
        }
        // Clearing the dismissed key lets the banner come back if fonts are still missing after
        // the download.
        missingFontBanner.onOpenSetup = {
            dismissedFontBannerKey = ""
            GoogleFontRepository.download(requireContext(), currentMissingFonts)
        }
        // Remembering the current key keeps the banner hidden until the missing-font list changes.
        missingFontBanner.onDismiss = {
            dismissedFontBannerKey = currentFontBannerKey
            missingFontBanner.hide()
        }
        binding.readAloudBar.onRate = { readAloudController.cycleRate() }
        binding.readAloudBar.onStop = { stopReadAloud() }
        // A missing password arrives as an empty string rather than null.
        parentFragmentManager.setFragmentResultListener(
            PasswordPromptSheet.REQUEST_KEY, viewLifecycleOwner,
        ) { _, bundle ->
            if (bundle.getBoolean("cancelled")) {
                viewModel.cancelPasswordOpen()
            } else {
                viewModel.submitPassword(bundle.getString("password").orEmpty())
            }
        }
        // Any action other than "apply" or "remove" is ignored.
        parentFragmentManager.setFragmentResultListener(
            DocumentPasswordSheet.REQUEST_KEY, viewLifecycleOwner,
        ) { _, bundle ->
            when (bundle.getString("action")) {
                "apply" ->
                    viewModel.setDocumentPassword(bundle.getString("password").orEmpty())
                "remove" -> viewModel.removeDocumentPassword()
            }
        }

        // --- Top bar ---
        binding.editorTopBar.apply {
            onBack = { trackAction("back"); requireActivity().onBackPressedDispatcher.onBackPressed() }
            // The history frame is captured and the input connection invalidated before the model
            // undoes or redoes.
            onUndo = { trackAction("undo"); docView.captureHistoryFrame(); docView.invalidateInputConnection(); viewModel.undo() }
            onRedo = { trackAction("redo"); docView.captureHistoryFrame(); docView.invalidateInputConnection(); viewModel.redo() }
            onSave = { trackAction("save"); viewModel.saveCurrent() }
            onFind = { trackAction("search"); openFindReplace() }
            onSmartActions = {
                trackAction("smart_actions")
                if (viewModel.proofreadReview.value == null) openSmartActions()
            }
            onShare = { trackAction("share"); if (viewModel.proofreadReview.value == null) shareCurrentDocument() }
            // Mode toggling, share, menu and smart actions do nothing while a proofread review is
            // open.
            onToggleMode = { trackAction("toggle_mode"); if (viewModel.proofreadReview.value == null) {
                if (viewModel.uiState.value.mode == EditorMode.EDIT) {
                    viewModel.setMode(EditorMode.READ)
                } else {
                    // Read-aloud stops before the mode leaves read mode.
                    stopReadAloud()
                    // Returning to edit anchors at the horizontal centre and a quarter of the
                    // height. A 1080×2000 view gives view point (540, 500), converted to strip
                    // coordinates.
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
        // The dismissal is persisted per document key, which may be null, and blocks the hint for
        // this session.
        smartHint.onDismiss = {
            smartHintDismissed = true
            smartHintEligible = false
            SmartPersonalizationStore(requireContext()).dismissHint(smartHintDocumentKey)
            smartHint.visibility = View.GONE
        }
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
        binding.bottomEdit.btnZoom.setOnClickListener {
            // Switching view mode is also blocked during a proofread review.
            if (viewModel.proofreadReview.value != null) return@setOnClickListener
            val cur = viewModel.uiState.value.viewMode
            viewModel.setView(if (cur == DocViewMode.PRINT) DocViewMode.REFLOW else DocViewMode.PRINT)
        }

        binding.bottomSel.btnCut.setOnClickListener { viewModel.cutSelection { copyToClipboard(it) } }
        binding.bottomSel.btnCopy.setOnClickListener { viewModel.copySelection { copyToClipboard(it) } }
        binding.bottomSel.btnBold.setOnClickListener { viewModel.toggleBold() }
        binding.bottomSel.btnItalic.setOnClickListener { viewModel.toggleItalic() }
        binding.bottomSel.btnUnderline.setOnClickListener { viewModel.toggleUnderline() }
        binding.bottomSel.btnColor.setOnClickListener { onTextColor() }

        binding.bottomImage.btnReplace.setOnClickListener {
            ExternalOpenAdsBridge.pendingOpenAds()
            replaceImageLauncher.launch("image/*", null)
        }
        binding.bottomImage.btnRotLeft.setOnClickListener  { viewModel.imageRotate(-90) }
        binding.bottomImage.btnRotRight.setOnClickListener { viewModel.imageRotate(+90) }
        binding.bottomImage.btnFlipV.setOnClickListener    { viewModel.imageFlip(0) }
        binding.bottomImage.btnDelete.setOnClickListener   { viewModel.imageDelete() }

        binding.bottomTable.btnSelect.setOnClickListener { showTableSelectMenu() }
        binding.bottomTable.btnInsert.setOnClickListener { showTableInsertMenu() }
        binding.bottomTable.btnStyle.setOnClickListener { showTableStyleMenu() }
        binding.bottomTable.btnFormat.setOnClickListener { showTableFormatMenu() }
        binding.bottomTable.btnDelete.setOnClickListener { showTableDeleteMenu() }

        binding.ribbon.apply {
            onTableRowAbove = { viewModel.insertTableRow(true) }
            onTableRowBelow = { viewModel.insertTableRow(false) }
            onTableColumnLeft = { viewModel.insertTableColumn(true) }
            onTableColumnRight = { viewModel.insertTableColumn(false) }
            onTableClearFormatting = { viewModel.clearTableCellFormatting() }
            onTableDeleteRow = { viewModel.deleteTableRow() }
            onTableDeleteColumn = { viewModel.deleteTableColumn() }
            onTableDelete = { viewModel.deleteTable() }
        }

        // Only re-layout on a genuinely changed, non-zero width.
        docView.addOnLayoutChangeListener { v, _, _, _, _, ol, _, or_, _ ->
            val w = v.width
            // Compares the new width with the old one from the listener arguments. With old left 0
            // and right 1080, a new width of 1080 does nothing, so re-layout never runs for moves
            // or height-only changes.
            if (w > 0 && w != or_ - ol) {
                viewModel.onViewportWidthChanged(w)
                if (viewModel.uiState.value.viewMode == DocViewMode.PRINT) {
                    fitCurrentPageWidth()
                }
            }
        }
        // When the IME hides while editing with no selection overlay or ribbon open,
        // restore the automatic zoom.
        ViewCompat.setOnApplyWindowInsetsListener(docView.rootView) { _, insets ->
            val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
            // Acts only on the visible-to-hidden edge, not on every insets pass while the IME
            // stays hidden.
            if (imeWasVisible && !visible) {
                val state = viewModel.uiState.value
                // The overlay counts as open with four or more selection rects, an image
                // selection, or a table selection whose scope is neither null nor CARET.
                val overlayOpen = viewModel.selectionRects.value.size >= 4 || viewModel.imageSel.value != null ||
                    viewModel.tableSel.value?.scope.let { it != null && it != TableSelectionScope.CARET }
                if (state.mode == EditorMode.EDIT && !state.ribbonOpen && !overlayOpen) {
                    docView.restoreAutoZoom()
                }
            }
            // Updated after the check so the next pass compares against this one.
            imeWasVisible = visible
            // The insets are returned as they came in.
            insets
        }
        // Posted so it runs on the UI thread after the current pass. The ad loads only when
        // metaNow() is non-null.
        docView.post {
            if (viewModel.metaNow() != null) loadNativeAd()
        }
    }

    // --- Helpers ---

    private fun openFindReplace(showReplace: Boolean = false) {
        // Read before openFindReplace() so the bar starts from the query and options held before
        // this call.
        val state: FindReplaceState = viewModel.findState.value
        // Replace is offered only in edit mode, and the query is preselected only when replace was
        // asked for there too.
        val editMode = viewModel.uiState.value.mode == EditorMode.EDIT
        viewModel.openFindReplace()
        findBar.open(
            initialQuery = state.query,
            initialReplacement = state.replacement,
            initialCaseSensitive = state.matchCase,
            initialWholeWord = state.wholeWord,
            showReplace = editMode,
            selectQuery = showReplace && editMode,
        )
    }

    /**
     * The second callback clears the header or footer by setting empty text.
     */
    private fun openHeaderFooterSheet(showFooter: Boolean, initialText: String) {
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
        // Opening smart actions ends the hint for this view as well.
        smartHintEligible = false
        smartHint.visibility = View.GONE
        SmartActionsBottomSheet.show(childFragmentManager, showSheet)
    }

    /**
     * The approximate-count string is used while page numbers are only estimated.
     */
    private fun pillText(s: EditorUiState): String = getString(
        if (s.pageApprox) R.string.ed_page_pill_approx else R.string.ed_page_pill,
        s.curPage, s.pageCount,
    )

}
