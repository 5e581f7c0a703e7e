package com.sysafen.ezteditor.feature.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge
import com.sysafen.ezteditor.core.common.FontEntry
import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.engine.PageSetup
import com.sysafen.ezteditor.core.engine.SystemFontRepository
import com.sysafen.ezteditor.core.ui.BannerAdSlotView
import com.sysafen.ezteditor.core.ui.FontPickerOptions
import com.sysafen.ezteditor.core.ui.FontPickerSheet
import com.sysafen.ezteditor.core.ui.NativeAdSlotView
import com.sysafen.ezteditor.core.ui.ReadingToolbarController
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHost
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class EditorFragment : Fragment(), DocumentView.Listener, RibbonView.Listener, SmartActionsHost {
    private lateinit var bannerAdSlot: BannerAdSlotView
    private lateinit var docView: DocumentView
    private var imeWasVisible = false
    private var nativeAdEligible = false
    private var nativeAdInViewport = false
    private var nativeAdRequested = false
    private lateinit var nativeAdSlot: NativeAdSlotView
    private lateinit var readAloudController: ReadAloudController
    private var readAloudParagraphs: List<ReadAloudParagraph> = emptyList()
    private var readAloudRequest = 0
    private var readAloudLoading = false
    private var readAloudActive = false
    private lateinit var readingToolbar: ReadingToolbarController
    /**
     * Registered in a property initializer because activity-result launchers must be registered
     * before the fragment is created. A cancelled pick yields a null uri, which is ignored.
     */
    private val pickImageLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) viewModel.insertImage(uri) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.editor_fragment, container, false)

    override fun onDestroyView() {
        // Stop read-aloud and detach ad and reading callbacks before the view goes away.
        readAloudRequest++
        if (this::readAloudController.isInitialized) readAloudController.shutdown()
        readAloudActive = false
        readAloudLoading = false
        readAloudParagraphs = emptyList()
        // Launched in the fragment's scope, not the view's, so the highlight clear still runs
        // after the view is gone.
        lifecycleScope.launch { viewModel.clearReadAloudHighlight() }
        if (this::nativeAdSlot.isInitialized) {
            // Nulling these callbacks stops the slot from calling back into this fragment once the
            // view is destroyed.
            nativeAdSlot.onSlotMetricsChanged = null
            nativeAdSlot.scrollGestureTarget = null
            nativeAdSlot.clear()
        }
        if (this::bannerAdSlot.isInitialized) bannerAdSlot.clear()
        // Reset so a recreated view re-evaluates ad eligibility and requests the native ad again.
        nativeAdRequested = false
        nativeAdInViewport = false
        nativeAdEligible = false
        if (this::docView.isInitialized) {
            // Drop the reading callbacks and the end content view so the document view no longer
            // refers to this fragment.
            docView.onReadingScroll = null
            docView.onReadingInteractionStart = null
            docView.onReadingInteractionEnd = null
            docView.onEndContentVisibilityChanged = null
            docView.endContentView = null
        }
        super.onDestroyView()
    }

    override fun onStop() {
        if (this::readAloudController.isInitialized) readAloudController.pause()
        super.onStop()
    }
    
    override fun onScrolled(dx: Float, dy: Float) {
        viewModel.onScroll(dx, dy)
        showPill()
    }

    override fun onTap(x: Float, y: Float) {
        // Outside edit mode a tap toggles the reading toolbar.
        if (viewModel.uiState.value.mode != EditorMode.EDIT) readingToolbar.toggle()
        // A proofread hit takes priority over moving the caret.
        if (viewModel.onProofreadTap(x, y)) return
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
    override fun onStrike() = viewModel.toggleStrike()
    override fun onClearFormatting() = viewModel.clearFormatting()

    override fun onTextColor() {
        // Captured before the palette opens, so the color applies to the selection as it was when
        // the menu was chosen.
        val target = viewModel.snapshotTextFormattingTarget()
        EditorSheets.palette(requireContext(), getString(R.string.ed_text_color), getString(R.string.ed_default)) { argb: Int? ->
            viewModel.applyTextColor(target, argb)
        }
    }
    override fun onBgColor() {
        EditorSheets.palette(requireContext(), getString(R.string.ed_bg_color_title), getString(R.string.ed_no_fill)) { argb: Int? ->
            newHighlightColor(AttrTarget(content = viewModel.content, undoRecorder = viewModel.undoRecorder)).applyToSelection(argb)
            // The content was changed directly rather than through a view model method, so the UI
            // must be refreshed explicitly.
            viewModel.refreshAfterUiMutation()
        }
    }
    override fun onFontMenu() {
        val ctx = requireContext()
        // Captured before the sheet opens, so the font applies to the selection as it was at that
        // point.
        val target = viewModel.snapshotTextFormattingTarget()
        // Whether the keyboard is, or just was, visible.
        val ime = ViewCompat.getRootWindowInsets(docView)?.isVisible(WindowInsetsCompat.Type.ime()) == true
            || imeWasVisible
        // Must run before recentFontNames and before the repository state is observed.
        SystemFontRepository.initialize(ctx)
        // The dismiss callback reopens the keyboard only if it was visible when the sheet opened.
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
            combine(SystemFontRepository.state, GoogleFontRepository.state) { _: Any?, _: Any? -> },
            { entry: FontEntry -> SystemFontRepository.apply(entry, ctx) },
            { if (ime) docView.showKeyboard() },
        ) { entry: FontEntry ->
            viewModel.applyFont(target, entry, ctx)
        }
    }
    override fun onStyle(index: Int) = viewModel.setTag(index)
    override fun onInsertImage() {
        ExternalOpenAdsBridge.pendingOpenAds()
        pickImageLauncher.launch("image/*")
    }
    override fun onInsertTable() {
        EditorSheets.tablePicker(requireContext()) { r: Int, c: Int ->
            viewModel.insertTableRows(
                r,
                c,
            )
        }
    }
    override fun onInsertLink() {
        EditorSheets.link(requireContext()) { url: String, label: String -> viewModel.insertLink(url, label) }
    }
    /**
     * false inserts a rule; onInsertPageBreak passes true.
     */
    override fun onInsertRule() = viewModel.insertRule(false)
    override fun onInsertFootnote() = viewModel.insertFootnote()
    override fun onInsertPageBreak() = viewModel.insertRule(true)
    override fun onInsertChart() {
        EditorSheets.chart(requireContext(), null, { chart -> viewModel.insertChart(chart) }, { message -> viewModel.showMessage(message) })
    }
    override fun onList(type: Int) = viewModel.toggleList(type)
    override fun onIndent(delta: Int) = viewModel.changeIndent(delta)
    override fun onLineSpacing(mult: Float) = viewModel.setLineSpacing(mult)
    override fun onStepSize(delta: Int) = viewModel.stepSize(delta)
    override fun onQuickPageNumbers() = viewModel.quickPageNumbers()
    override fun onFitWidth() {
        fitCurrentPageWidth()
    }
    override fun onSetView(reflow: Boolean) = viewModel.setView(if (reflow) DocViewMode.REFLOW else DocViewMode.PRINT)
    override fun onPageSetup() {
        // Falls back to a default PageSetup when there is no metadata.
        EditorSheets.pageSetup(requireContext(), viewModel.metaNow()?.pageSetup ?: PageSetup()) { newSetup -> viewModel.applyPageSetup(newSetup) }
    }
    /**
     * false selects the header and true the footer. The text is empty when there is no metadata.
     */
    override fun onEditHeader() = openHeaderFooterSheet(false, viewModel.metaNow()?.header ?: "")
    override fun onEditFooter() = openHeaderFooterSheet(true, viewModel.metaNow()?.footer ?: "")
    override fun onCloseRibbon() = viewModel.toggleRibbon(false)
    override fun onPickTab() {
        // Choosing a tab here only stores it in prefs.lastTab.
        EditorSheets.menu(requireContext(), getString(R.string.ed_pick_tab), RibbonView.TAB_IDS.map { id -> SheetMenuItem(null, getString(RibbonView.tabLabelRes(id))) { viewModel.prefs.lastTab = id } })
    }
}
