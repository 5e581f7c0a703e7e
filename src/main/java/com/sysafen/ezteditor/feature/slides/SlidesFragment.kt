package com.sysafen.ezteditor.feature.slides

import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge
import com.sysafen.ezteditor.core.engine.GoogleFontDownloadPhase
import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.engine.GoogleFontState
import com.sysafen.ezteditor.core.ui.DocumentPasswordDialog
import com.sysafen.ezteditor.core.ui.DocumentProtectionDialog
import com.sysafen.ezteditor.core.ui.FindReplaceBar
import com.sysafen.ezteditor.core.ui.MissingFontBannerView
import com.sysafen.ezteditor.core.ui.ReadingToolbarController
import com.sysafen.ezteditor.core.ui.UnsavedChangesPrompt
import com.sysafen.ezteditor.feature.smartactions.SmartActionId
import com.sysafen.ezteditor.feature.smartactions.SmartActionMutationResult
import com.sysafen.ezteditor.feature.smartactions.SmartActionOutput
import com.sysafen.ezteditor.feature.smartactions.SmartActionsBottomSheet
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHost
import com.sysafen.ezteditor.feature.smartactions.SmartActionsNavigator
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentContext
import com.sysafen.ezteditor.feature.smartactions.SmartDocumentSnapshot
import com.sysafen.ezteditor.feature.smartactions.SmartOutline
import functions.Action
import kotlinx.coroutines.launch
import com.sysafen.ezteditor.core.ui.R as CoreUiR

/**
 * Host of the slides editor: the top bar, find bar, filmstrip and quick bar of slides_fragment,
 * wired to [SlidesViewModel] the way the Word editor's fragment wires its own; the slide show
 * ([showView]) is laid over the screen while the view model says it is presenting. As the other
 * editors, it is the [SmartActionsHost] of the smart-actions sheet its top bar opens.
 */
class SlidesFragment : Fragment(), SmartActionsHost {

    internal val viewModel: SlidesViewModel by viewModels()

    internal lateinit var topbar: SlidesTopBar

    /** The find/replace bar of the screen; opened, closed and rendered from the find state. */
    internal lateinit var findBar: FindReplaceBar

    internal lateinit var filmstrip: FilmstripView

    /** The deck of slides the user reads and edits. */
    internal lateinit var deck: SlideDeckView

    /** The in-place editor of a shape's text. */
    internal lateinit var textEdit: SlideTextEditOverlay

    /** Hides the top bar while the user scrolls the deck in read mode. */
    private lateinit var readingToolbar: ReadingToolbarController

    private lateinit var quickbar: SlidesQuickBar

    private lateinit var root: FrameLayout

    private lateinit var openSpinner: ProgressBar

    private lateinit var missingFontBanner: MissingFontBannerView

    /** The running slide show, or null when none is on screen. */
    internal var showView: PresentationView? = null

    /** The banner's missing fonts, as the font repository filters them. */
    private var currentMissingFonts: List<String> = emptyList()
    private var currentFontBannerKey = ""
    private var dismissedFontBannerKey = ""
    private var observedFontActivation = 0L

    /** Back presses go to [handleEditorBack] until the screen is ready to close. */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = BackPressedAction(this@SlidesFragment)()
    }

    // A cancelled save-as picker also cancels a pending exit, as in the Word editor.
    private val createPptxLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/vnd.openxmlformats-officedocument.presentationml.presentation")
    ) { uri -> if (uri != null) viewModel.exportAs(uri, "pptx") else viewModel.cancelExitAfterSave() }

    private val createOdpLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/vnd.oasis.opendocument.presentation")
    ) { uri -> if (uri != null) viewModel.exportAs(uri, "odp") else viewModel.cancelExitAfterSave() }

    /** The ribbon's Picture: the picked image goes on the current slide. */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.insertImage(uri)
    }

    // A cancelled PDF export does not cancel a pending exit.
    private val createPdfLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf")
    ) { uri -> if (uri != null) viewModel.exportAs(uri, "pdf") }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.slides_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        root = view.findViewById(R.id.slides_root)
        topbar = view.findViewById(R.id.slides_topbar)
        findBar = view.findViewById(R.id.find_bar)
        missingFontBanner = view.findViewById(R.id.missing_font_banner)
        openSpinner = view.findViewById(R.id.open_spinner)
        filmstrip = view.findViewById(R.id.filmstrip)
        deck = view.findViewById(R.id.slides_deck)
        textEdit = view.findViewById(R.id.slides_text_edit)
        readingToolbar = ReadingToolbarController(topbar, null)
        quickbar = view.findViewById(R.id.slides_quickbar)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)

        topbar.onBack = Action { requireActivity().onBackPressedDispatcher.onBackPressed() }
        topbar.onUndo = Action { viewModel.undo() }
        topbar.onRedo = Action { viewModel.redo() }
        topbar.onSave = Action { viewModel.saveCurrent(exitAfterSave = false) }
        topbar.onModeToggle = Action {
            viewModel.setMode(if (viewModel.uiState.value.mode == SlidesMode.EDIT) SlidesMode.READ else SlidesMode.EDIT)
        }
        topbar.onSearch = Action { viewModel.openFindReplace() }
        topbar.onMenu = Action { showOverflowMenu() }
        topbar.onShare = Action { shareCurrentDocument() }
        topbar.onSmart = Action { SmartActionsBottomSheet.show(childFragmentManager, false) }

        findBar.setOnUpdate(viewModel::updateFindReplace)
        findBar.setOnPrevious(viewModel::previousFind)
        findBar.setOnNext(viewModel::nextFind)
        findBar.setOnReplace(viewModel::replaceCurrentFind)
        findBar.setOnReplaceAll(viewModel::replaceAllFind)
        findBar.setOnClose(viewModel::closeFindReplace)

        quickbar.onBold = { quickbarBold(this) }
        quickbar.onItalic = { quickbarItalic(this) }
        quickbar.onUnderline = { quickbarUnderline(this) }
        quickbar.onTextColor = { quickbarTextColor(this) }
        quickbar.onTextbox = { quickbarTextbox(this) }
        quickbar.onNewSlide = { quickbarNewSlide(this) }
        quickbar.onNotes = { quickbarNotes(this) }
        quickbar.onToggleRibbon = { quickbarToggleRibbon(this) }

        deck.renderTile = { index, x, y, w, h, scale, bmp, done ->
            viewModel.renderTile(index, x, y, w, h, scale, bmp, Runnable { done() })
        }
        deck.onSlideChanged = { viewModel.setCur(it) }
        // In edit mode a tap selects the editable shape under it, or clears the selection on a miss;
        // a tap on the selected shape opens its text for editing.
        deck.onTapSlide = { index, x, y ->
            if (viewModel.uiState.value.mode == SlidesMode.EDIT) {
                viewModel.requestHit(index, x, y) { shapeId, rect, info ->
                    val sel = viewModel.selection.value
                    if (shapeId >= 0 && sel?.slideIdx == index && sel.shapeId == shapeId && info?.hasText == true) {
                        viewModel.openTextEditFor(index, shapeId)
                    } else if (shapeId >= 0 && rect != null && info != null) viewModel.select(index, shapeId, rect, info)
                    else viewModel.clearSelection()
                }
            } else {
                readingToolbar.toggle()
            }
        }
        deck.onShapeDragEnd = { slide, shape, x, y, w, h, rot -> viewModel.dragEnd(slide, shape, x, y, w, h, rot) }
        deck.onReadingScroll = readingToolbar::onScroll
        // Touching the deck ends an open text edit, as a tap outside the box does.
        deck.onReadingInteractionStart = {
            textEdit.commit()
            readingToolbar.onInteractionStart()
        }
        textEdit.onCommit = { slide, shape, text -> viewModel.commitShapeText(slide, shape, text, null) }
        deck.onReadingInteractionEnd = readingToolbar::onInteractionEnd

        filmstrip.listener = object : FilmstripView.Listener {
            override fun requestThumb(index: Int, view: Bitmap, done: Runnable) = viewModel.renderThumb(index, view, done)
            override fun onTapThumb(index: Int) = viewModel.setCur(index)
            override fun onThumbMenu(index: Int) {
                SlidesSheets.menu(requireContext(), null, listOf(
                    SlMenuItem(null, getString(R.string.sl_menu_dup_slide), Action { viewModel.dupSlide(index) }),
                    SlMenuItem(null, getString(R.string.sl_menu_del_slide), Action { viewModel.deleteSlide(index) }),
                ))
            }
            override fun onMoveSlide(from: Int, to: Int) = viewModel.moveSlide(from, to)
            override fun onAddSlide() = viewModel.addSlide(viewModel.uiState.value.count, "tc")
        }

        GoogleFontRepository.initialize(requireContext())
        // Activation revisions before this screen opened are not news to it.
        observedFontActivation = GoogleFontRepository.state.value.activationRevision
        missingFontBanner.onDownload = {
            dismissedFontBannerKey = ""
            GoogleFontRepository.download(requireContext(), currentMissingFonts)
        }
        missingFontBanner.onDismiss = {
            dismissedFontBannerKey = currentFontBannerKey
            missingFontBanner.hide()
        }

        // The dialogs are shown on childFragmentManager, so their results arrive there.
        childFragmentManager.setFragmentResultListener(DocumentPasswordDialog.REQUEST_KEY, viewLifecycleOwner) { _, bundle ->
            if (bundle.getBoolean("cancelled")) viewModel.cancelPasswordOpen()
            else viewModel.submitPassword(bundle.getString("password").orEmpty())
        }
        childFragmentManager.setFragmentResultListener(DocumentProtectionDialog.REQUEST_KEY, viewLifecycleOwner) { _, bundle ->
            when (bundle.getString("action")) {
                "apply" -> viewModel.setDocumentPassword(bundle.getString("password").orEmpty())
                "remove" -> viewModel.removeDocumentPassword()
            }
        }

        // All views and collectors are wired before boot, so what boot emits reaches them.
        collectState()
        val args = arguments ?: Bundle()
        viewModel.boot(
            args.getString(ARG_URI)?.let(Uri::parse),
            args.getString(ARG_AUTOSAVE),
            args.getString(ARG_TITLE),
            args.getString(ARG_NEW_EXT),
            args.getBoolean(ARG_REQUIRE_SAVE_AS, false),
        )
    }

    override fun onDestroyView() {
        showView = null
        super.onDestroyView()
    }

    private fun collectState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors stop with the view and restart on start; state flows then render their
            // latest value again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { UiStateCollection(this@SlidesFragment)() }
                launch { SelectionCollection(this@SlidesFragment)() }
                launch { GenerationCollection(this@SlidesFragment)() }
                launch { EventCollection(this@SlidesFragment)() }
                launch { DocumentFontsCollection(this@SlidesFragment)() }
                launch { FontRevisionCollection(this@SlidesFragment)() }
                launch { viewModel.editStatus.collect(EditStatusCollector(this@SlidesFragment)) }
                launch {
                    viewModel.findState.collect { find ->
                        val editable = viewModel.uiState.value.mode == SlidesMode.EDIT
                        // Open and close act only on changes, so an open bar is not reopened.
                        if (find.open && !findBar.isOpen) {
                            findBar.open(find.query, find.replacement, find.matchCase, find.wholeWord, editable)
                        } else if (!find.open && findBar.isOpen) {
                            findBar.close()
                        }
                        findBar.render(find.current, find.count, find.label, find.busy, editable, find.limitReached)
                    }
                }
            }
        }
    }

    internal fun renderUiState(s: SlidesUiState) {
        val edit = s.mode == SlidesMode.EDIT
        topbar.setTitleText(s.title)
        topbar.setEditMode(edit)
        topbar.setUndoRedoEnabled(s.canUndo, s.canRedo)
        quickbar.isVisible = edit && !s.presenting
        quickbar.setRibbonOpen(s.ribbonOpen)
        openSpinner.isVisible = s.loading || s.busy
        filmstrip.setCurrent(s.cur)
        readingToolbar.setReading(!edit)
        if (deck.current() != s.cur) deck.scrollToSlide(s.cur)
        if (s.presenting && showView == null) openShow(s)
        else if (!s.presenting) closeShow()
    }

    /** Lays the show over the screen from slide [s].cur; leaving it or swiping reports back to the view model. */
    private fun openShow(s: SlidesUiState) {
        val meta = viewModel.metaNow() ?: return
        val show = PresentationView(requireContext())
        show.renderSlide = { index, scale, bmp, done ->
            viewModel.renderTile(index, 0f, 0f, meta.slideWpx, meta.slideHpx, scale, bmp, Runnable { done() })
        }
        show.onSlideChanged = { viewModel.setCur(it) }
        show.onExit = { viewModel.endShow() }
        root.addView(show, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        showView = show
        show.setup(s.count, meta.slideWpx, meta.slideHpx, s.cur)
    }

    private fun closeShow() {
        val show = showView ?: return
        showView = null
        root.removeView(show)
    }

    /** The deck outlines the selected shape; the quick bar marks the selected shape's bold, italic and underline. */
    internal fun renderSelection(sel: ShapeSel?) {
        deck.setSelection(sel)
        quickbar.reflect(sel?.info)
    }

    internal fun handleEvent(event: SlUiEvent) {
        when (event) {
            is SlUiEvent.DocumentLoaded -> showDeck(viewModel.uiState.value.count)
            is SlUiEvent.ScrollToSlide -> {
                deck.scrollToSlide(event.slideIdx)
                filmstrip.setCurrent(event.slideIdx)
            }
            is SlUiEvent.Toast -> toast(event.message, event.durationMs)
            is SlUiEvent.ShowMessage -> toast(event.message, 3800L)
            is SlUiEvent.SlideDirty -> {
                deck.onSlideDirty(event.slideIdx, event.gen)
                filmstrip.invalidateThumb(event.slideIdx)
                showView?.refresh()
            }
            is SlUiEvent.Structural -> showDeck(event.count, event.gen)
            // The engine's state may have moved: everything shown is drawn again.
            is SlUiEvent.Jammed -> showDeck(viewModel.uiState.value.count)
            is SlUiEvent.RequestPassword -> DocumentPasswordDialog.show(childFragmentManager, event.format, event.incorrect)
            is SlUiEvent.OpenNotes -> SlidesSheets.textArea(requireContext(), getString(R.string.sl_notes_title), event.text) {
                onNotesResult(this, event, it)
            }
            is SlUiEvent.OpenTextEdit -> {
                val bounds = RectF()
                deck.viewRectOf(event.slideIdx, event.rect, bounds)
                textEdit.show(event, bounds, deck.zoomFactor())
            }
            is SlUiEvent.RequestSaveAs -> launchSaveAs()
            // The top bar's saved state follows editStatus; nothing else changes on screen.
            is SlUiEvent.SaveCompleted -> Unit
            is SlUiEvent.ExitReady -> leaveEditor()
        }
    }

    /** The deck, the filmstrip and the show take the document's [count] slides of generation [gen]. */
    private fun showDeck(count: Int, gen: Int = viewModel.generation.value) {
        val meta = viewModel.metaNow()
        deck.setup(count, meta?.slideWpx ?: 0f, meta?.slideHpx ?: 0f, gen)
        filmstrip.submit(count, viewModel.slideRevs())
        showView?.refresh()
    }

    private fun toast(message: String, durationMs: Long) {
        val context = context ?: return
        Toast.makeText(context, message, if (durationMs > 2000L) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    /**
     * The banner follows the document's missing fonts and the download of them; a newly
     * activated font that the document uses makes the view model redraw with it.
     */
    internal fun renderMissingFonts(missing: List<String>, fontState: GoogleFontState) {
        currentMissingFonts = GoogleFontRepository.missingFonts(missing)
        if (fontState.activationRevision > observedFontActivation) {
            observedFontActivation = fontState.activationRevision
            if (missing.any { font -> fontState.installedNames.any { it.equals(font, ignoreCase = true) } }) {
                viewModel.onExternalFontsChanged()
            }
        }
        // Download progress and errors are shown only for a request that covers this document's fonts.
        val relevant = fontState.requested.any { requested -> missing.any { it.equals(requested, ignoreCase = true) } }
        val bannerKey = when {
            relevant && fontState.phase == GoogleFontDownloadPhase.DOWNLOADING -> "downloading:${fontState.requestId}"
            relevant && fontState.phase == GoogleFontDownloadPhase.ERROR -> "error:${fontState.requestId}"
            else -> "missing:${currentMissingFonts.joinToString("|") { lowercaseFontName(it) }}"
        }
        currentFontBannerKey = bannerKey
        // A dismissal holds for one key only.
        if (bannerKey == dismissedFontBannerKey) {
            missingFontBanner.hide()
            return
        }
        when {
            relevant && fontState.phase == GoogleFontDownloadPhase.DOWNLOADING ->
                missingFontBanner.showDownloading(fontState.current, fontState.completed, fontState.requested.size)
            relevant && fontState.phase == GoogleFontDownloadPhase.ERROR ->
                missingFontBanner.showError(fontState.failed, getString(CoreUiR.string.missing_font_unknown_error))
            currentMissingFonts.isNotEmpty() -> missingFontBanner.showMissing(currentMissingFonts)
            else -> missingFontBanner.hide()
        }
    }

    /**
     * Each back press closes the first of: the text edit, the show, the find bar, the shape selection, the
     * ribbon, edit mode; with none open, the screen closes, after asking whether to save unsaved changes.
     */
    internal fun handleEditorBack() {
        val s = viewModel.uiState.value
        when {
            textEdit.isEditing -> textEdit.commit()
            s.presenting -> viewModel.endShow()
            findBar.isOpen -> viewModel.closeFindReplace()
            viewModel.selection.value != null -> viewModel.clearSelection()
            s.ribbonOpen -> viewModel.toggleRibbon(false)
            s.mode == SlidesMode.EDIT -> viewModel.setMode(SlidesMode.READ)
            !viewModel.documentHasChanges() -> viewModel.exitWithoutChanges()
            else -> UnsavedChangesPrompt.show(
                requireContext(),
                { viewModel.saveCurrent(exitAfterSave = true) },
                DiscardChangesForExitAction(viewModel),
            )
        }
    }

    internal fun showOverflowMenu() {
        val fmt = viewModel.saveExt()
        val name = viewModel.uiState.value.title
        val items = listOf(
            SlMenuItem(CoreUiR.drawable.ic_save, getString(R.string.ed_menu_save), Action { viewModel.saveCurrent(exitAfterSave = false) }),
            SlMenuItem(CoreUiR.drawable.ic_download, getString(R.string.ed_menu_save_as_dyn, fmt), Action { launchSaveAs() }),
            SlMenuItem(CoreUiR.drawable.ic_download, getString(R.string.ed_menu_dl_pdf), Action {
                ExternalOpenAdsBridge.pendingOpenAds()
                createPdfLauncher.launch("$name.pdf")
            }),
            SlMenuItem(CoreUiR.drawable.ic_lock, getString(CoreUiR.string.protect_title), Action {
                DocumentProtectionDialog.show(childFragmentManager, viewModel.hasDocumentPassword())
            }),
            null,
            SlMenuItem(CoreUiR.drawable.ic_search, getString(CoreUiR.string.find_replace_title), Action { viewModel.openFindReplace() }),
            SlMenuItem(null, getString(R.string.sl_menu_present), Action { viewModel.startShow() }),
            SlMenuItem(null, getString(R.string.sl_notes_title), Action { viewModel.openNotes() }),
        )
        SlidesSheets.menu(requireContext(), null, items)
    }

    /**
     * The ribbon the quick bar's toggle opens: a sheet of the shape, text and slide commands;
     * closing it closes the ribbon.
     */
    internal fun showRibbon() {
        val vm = viewModel
        fun item(label: Int, run: () -> Unit) = SlMenuItem(null, getString(label), Action { run() })
        val items = listOf(
            item(R.string.sl_rb_edit_text) { editText() },
            null,
            item(R.string.sl_rb_rect) { vm.insertShape("rect") },
            item(R.string.sl_rb_ellipse) { vm.insertShape("ellipse") },
            item(R.string.sl_rb_line) { vm.insertShape("line") },
            item(R.string.sl_rb_picture) { pickImageLauncher.launch("image/*") },
            null,
            item(R.string.sl_rb_dup_shape) { vm.dupShape() },
            item(R.string.sl_rb_del_shape) { vm.deleteShape() },
            item(R.string.sl_rb_front) { vm.reorderShape(true) },
            item(R.string.sl_rb_back) { vm.reorderShape(false) },
            item(R.string.sl_rb_fill) { pickColor(R.string.sl_rb_fill, vm::setShapeFill) },
            item(R.string.sl_rb_outline) { pickColor(R.string.sl_rb_outline, vm::setShapeLine) },
            null,
            item(R.string.sl_rb_font) { pickFont() },
            item(R.string.sl_rb_bigger) { vm.stepSize(+1) },
            item(R.string.sl_rb_smaller) { vm.stepSize(-1) },
            item(R.string.sl_rb_bullets) { vm.toggleBullet() },
            item(R.string.sl_rb_align_left) { vm.setAlign(0) },
            item(R.string.sl_rb_align_center) { vm.setAlign(1) },
            item(R.string.sl_rb_align_right) { vm.setAlign(2) },
            null,
            item(R.string.sl_rb_slide_bg) { pickColor(R.string.sl_rb_slide_bg, vm::setSlideBg) },
        )
        SlidesSheets.menu(requireContext(), null, items).setOnDismissListener { vm.toggleRibbon(false) }
    }

    /** Opens the selected shape's text, else the current slide's first text. */
    private fun editText() {
        val sel = viewModel.selection.value
        if (sel != null) viewModel.openTextEditFor(sel.slideIdx, sel.shapeId)
        else viewModel.openTextEditAt(viewModel.uiState.value.cur, 0f, 0f, false)
    }

    /** The colour palette headed [heading]; its pick (null for none) goes to [apply]. */
    private fun pickColor(heading: Int, apply: (Int?) -> Unit) {
        SlidesSheets.palette(requireContext(), getString(heading), getString(R.string.sl_color_none), apply)
    }

    /** The font list; a picked font is loaded and set on the selected shape, the default row clears it. */
    private fun pickFont() {
        val sel = viewModel.selection.value
        SlidesSheets.fontPicker(requireContext(), getString(R.string.sl_rb_font),
            getString(R.string.font_picker_document_theme), getString(R.string.sl_rb_font_similar),
            sel?.info?.font.orEmpty()) { entry ->
            if (entry == null) viewModel.setFontName("", sel)
            else viewLifecycleOwner.lifecycleScope.launch { applyLoadedFont(requireContext(), entry, sel) }
        }
    }

    private fun launchSaveAs() {
        val base = viewModel.uiState.value.title
        ExternalOpenAdsBridge.pendingOpenAds()
        if (viewModel.saveExt() == "odp") createOdpLauncher.launch("$base.odp")
        else createPptxLauncher.launch("$base.pptx")
    }

    /** Shares a fresh .pptx copy of the deck, as the Word and Sheets editors share theirs. */
    private fun shareCurrentDocument() {
        viewLifecycleOwner.lifecycleScope.launch {
            val doc = smartDocumentSnapshot(SmartActionId.COMPATIBILITY) ?: return@launch
            shareSmartActionOutput(SmartActionOutput(doc.absolutePath, doc.displayName, doc.mimeType, SmartActionId.COMPATIBILITY))
        }
    }

    override suspend fun smartDocumentContext(): SmartDocumentContext? = viewModel.smartDocumentContext()

    override suspend fun smartDocumentSnapshot(actionId: SmartActionId): SmartDocumentSnapshot? =
        viewModel.smartDocumentSnapshot(actionId)

    override suspend fun insertOutline(outline: SmartOutline): SmartActionMutationResult = viewModel.insertOutline(outline)

    override fun saveCurrentDocument() = viewModel.saveCurrent(exitAfterSave = false)

    /** The host activity shares the file; one that is no SmartActionsNavigator does nothing. */
    override fun shareSmartActionOutput(output: SmartActionOutput) {
        (activity as? SmartActionsNavigator)?.shareSmartActionOutput(output)
    }

    override fun openSmartActionOutput(output: SmartActionOutput) {
        (activity as? SmartActionsNavigator)?.openSmartActionOutput(output)
    }

    override fun openDocumentTools() = SmartActionsBottomSheet.show(childFragmentManager, true)

    override fun enterEditMode() = viewModel.setMode(SlidesMode.EDIT)

    override fun enterReadMode() = viewModel.setMode(SlidesMode.READ)

    private fun leaveEditor() {
        // Disabled first, so this back press leaves the screen instead of coming back here.
        backCallback.isEnabled = false
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    companion object {
        private const val ARG_AUTOSAVE = "arg_autosave"
        private const val ARG_NEW_EXT = "arg_new_ext"
        private const val ARG_REQUIRE_SAVE_AS = "arg_require_save_as"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_URI = "arg_uri"

        /**
         * The editor of the deck at [uri] (an empty one of [newExt] titled [title] when there is
         * none), with the keys [onViewCreated] reads; [autosave] reopens a recovery file, and
         * [requireSaveAs] makes the first save ask where to write.
         */
        @JvmStatic
        fun newInstance(
            uri: Uri? = null,
            autosave: String? = null,
            title: String? = null,
            newExt: String? = null,
            requireSaveAs: Boolean = false,
        ): SlidesFragment = SlidesFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_URI, uri?.toString())
                putString(ARG_AUTOSAVE, autosave)
                putString(ARG_TITLE, title)
                putString(ARG_NEW_EXT, newExt)
                putBoolean(ARG_REQUIRE_SAVE_AS, requireSaveAs)
            }
        }

        // The quick bar's buttons, for SlidesFragmentCallback (its roles 0 to 6 and default, in
        // the bar's order: bold, italic, underline, text colour, text box, new slide, notes, ribbon).

        @JvmStatic
        fun quickbarBold(fragment: SlidesFragment) { fragment.viewModel.toggleBold() }

        @JvmStatic
        fun quickbarItalic(fragment: SlidesFragment) { fragment.viewModel.toggleItalic() }

        @JvmStatic
        fun quickbarUnderline(fragment: SlidesFragment) { fragment.viewModel.toggleUnderline() }

        /** The text colour palette; its pick colours the selected text. */
        @JvmStatic
        fun quickbarTextColor(fragment: SlidesFragment) {
            SlidesSheets.palette(
                fragment.requireContext(),
                fragment.getString(R.string.sl_text_color),
                fragment.getString(R.string.sl_color_none),
            ) { fragment.viewModel.applyTextColor(it) }
        }

        @JvmStatic
        fun quickbarTextbox(fragment: SlidesFragment) { fragment.viewModel.insertTextbox() }

        /** A new slide goes right after the current one, with the title + content layout. */
        @JvmStatic
        fun quickbarNewSlide(fragment: SlidesFragment) {
            fragment.viewModel.addSlide(fragment.viewModel.uiState.value.cur + 1, "tc")
        }

        @JvmStatic
        fun quickbarNotes(fragment: SlidesFragment) { fragment.viewModel.openNotes() }

        @JvmStatic
        fun quickbarToggleRibbon(fragment: SlidesFragment) {
            fragment.viewModel.toggleRibbon(null)
            if (fragment.viewModel.uiState.value.ribbonOpen) fragment.showRibbon()
        }

        /** A missing font's name as the font banner key spells it: lowercased. */
        @JvmStatic
        fun lowercaseFontName(name: String): String = name.lowercase()

        /**
         * The speaker-notes editor opened for [event] (the slide's current notes) was confirmed
         * with [text]: the notes of that slide become [text].
         */
        @JvmStatic
        fun onNotesResult(fragment: SlidesFragment, event: SlUiEvent.OpenNotes, text: String) {
            fragment.viewModel.setNotes(event.slideIdx, text)
        }
    }
}
