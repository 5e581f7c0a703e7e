package com.sysafen.ezteditor.feature.editor

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.ui.BannerAdSlotView
import com.sysafen.ezteditor.core.ui.FindReplaceBar
import com.sysafen.ezteditor.core.ui.MissingFontBannerView
import com.sysafen.ezteditor.core.ui.NativeAdSlotView
import com.sysafen.ezteditor.core.ui.ReadingToolbarController
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHintView
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHost
import kotlinx.coroutines.launch

class EditorFragment : Fragment(), DocumentView.Listener, RibbonView.Listener, SmartActionsHost {

    /**
     * Enabled from the start so every back press goes through handleBack. It is registered with
     * viewLifecycleOwner below, so it is removed together with the view.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBack()
        }
    }
    internal var readAloudActive: Boolean = false
    private var observedFontActivation: Long = 0L
    private lateinit var selbar: SelectionBar
    private lateinit var imagebar: ImageBar
    private lateinit var tablebar: TableBar
    internal lateinit var readAloudBar: ReadAloudBar
    internal lateinit var proofreadReviewBar: ProofreadReviewBar
    private lateinit var readingToolbar: ReadingToolbarController
    private lateinit var missingFontBanner: MissingFontBannerView
    private lateinit var nativeAdSlot: NativeAdSlotView
    private lateinit var bannerAdSlot: BannerAdSlotView
    private lateinit var docContainer: FrameLayout
    internal lateinit var docView: DocumentView
    internal lateinit var findBar: FindReplaceBar
    private lateinit var openSpinner: ProgressBar
    private lateinit var pill: TextView
    internal lateinit var quickbar: QuickBar
    private lateinit var quickbarHair: View
    internal lateinit var readAloudController: ReadAloudController
    internal var readAloudRequest: Int = 0
    internal lateinit var ribbon: RibbonView
    private lateinit var smartHint: SmartActionsHintView
    private lateinit var toasts: LinearLayout
    internal lateinit var topbar: EditorTopBar
    private lateinit var viewChip: LinearLayout
    private lateinit var viewChipIcon: ImageView
    private lateinit var viewChipLabel: TextView
    internal var readAloudParagraphs: List<ReadAloudParagraph> = emptyList()

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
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
        bannerAdSlot.load(provider = findBannerAdProvider(), placementId = "banner_reader_word")
        // When the ad slot's size changes, the document re-measures its end content so scrolling
        // covers the new height.
        nativeAdSlot.setOnSlotMetricsChanged(docView::onEndContentChanged)
        // Scroll gestures that start on the ad are forwarded to the document.
        nativeAdSlot.setScrollGestureTarget(scrollView = docView)
        docView.setOnEndContentVisibilityChanged { visible ->
            nativeAdSlot.onHostVisibilityChanged(visible = visible)
        }
        docView.setEndContentView(contentView = nativeAdSlot)
        val fontContext = requireContext()
        GoogleFontRepository.initialize(context = fontContext)
        // Record the font activation revision at creation, so later changes in repository state
        // can be compared against it.
        observedFontActivation = GoogleFontRepository.state.value.activationRevision
        missingFontBanner.setOnDownload {
            GoogleFontRepository.download(context = requireContext())
        }
        missingFontBanner.setOnDismiss {
            viewModel.dismissMissingFonts()
        }
        val readAloudContext = requireContext()
        readAloudController = ReadAloudController(
            context = readAloudContext,
            listener = object : ReadAloudController.Listener {
                override fun onProgress(progress: ReadAloudProgress) {
                    // Progress can still arrive after read-aloud was turned off or the view was
                    // torn down; binding then would touch a stale or dead bar.
                    if (!hasLiveView() || !readAloudActive) return
                    readAloudBar.bind(progress = progress)
                }

                override fun onParagraphChanged(index: Int) {
                    if (!hasLiveView()) return
                    // Snapshot the request id before launching, so the style update is tagged with
                    // the read-aloud session that produced this paragraph even if a new session
                    // starts before the coroutine runs.
                    val request = readAloudRequest
                    // An index outside the current paragraph list is ignored rather than scrolled
                    // to.
                    val paragraph = readAloudParagraphs.getOrNull(index = index)
                        ?: return
                    // Launched in the view lifecycle scope, so the scroll and style update are
                    // cancelled when the view is destroyed.
                    viewLifecycleOwner.lifecycleScope.launch {
                        docView.scrollReadAloudParagraphIntoView(paragraph = paragraph)
                        viewModel.updateReadAloudParagraphStyles(
                            paragraphIndex = paragraph.paragraphIndex,
                            requestId = request,
                        )
                    }
                }

                override fun onFinished() {
                    if (!hasLiveView()) return
                    // Captured now and compared after the delay to detect a newer request.
                    val request = readAloudRequest
                    readAloudBar.postDelayed(
                        {
                            // The 900 ms delay leaves the last paragraph visible. Stop only if the
                            // view is still alive, read-aloud is still on, and no newer request
                            // began during the wait; otherwise a restarted session would be cut
                            // off.
                            if (hasLiveView() && readAloudActive && request == readAloudRequest) {
                                stopReadAloud()
                            }
                        },
                        900L,
                    )
                }

                override fun onError(message: String) {
                    if (hasLiveView()) {
                        showToast(message, 5200L)
                    }
                    // Runs even without a live view, so playback is torn down on any error; only
                    // the toast needs the view.
                    stopReadAloud()
                }
            },
        )
        readAloudBar.setOnToggle(readAloudController::toggle)
        readAloudBar.setOnSpeed {
            readAloudController.cycleRate()
        }
        readAloudBar.setOnStop {
            stopReadAloud()
        }

        proofreadReviewBar.setOnPrevious(viewModel::showPreviousProofreadSuggestion)
        proofreadReviewBar.setOnNext(viewModel::showNextProofreadSuggestion)
        proofreadReviewBar.setOnAccept(viewModel::acceptCurrentProofreadSuggestion)
        proofreadReviewBar.setOnIgnore(viewModel::ignoreCurrentProofreadSuggestion)
        proofreadReviewBar.setOnAcceptAll(viewModel::applyAllProofreadSuggestions)
        proofreadReviewBar.setOnCycleSuggestion(viewModel::cycleProofreadSuggestion)
        proofreadReviewBar.setOnFinish(viewModel::finishProofreadReview)
        proofreadReviewBar.setOnCancel(viewModel::cancelProofreadReview)
        docView.setListener(this)
        docView.setOnReadingScroll(readingToolbar::onReadingProgress)
        docView.setOnReadingInteractionStart(readingToolbar::onReadingInteractionStart)
        docView.setOnReadingInteractionEnd(readingToolbar::onReadingInteractionEnd)
        ribbon.setListener(this)
        // The view model gets the screen density so it can convert between pixel and
        // density-independent sizes.
        viewModel.setDisplayDensity(density = resources.displayMetrics.density)

        // Only the result key matters here; the bundle contents are ignored. Tied to
        // viewLifecycleOwner, so the listener goes away with the view.
        childFragmentManager.setFragmentResultListener(
            "office-document-password",
            viewLifecycleOwner,
        ) { _, _ ->
            showProtectionNotice(
                message = getString(R.string.protection_banner_password),
            )
        }
        childFragmentManager.setFragmentResultListener(
            "office-document-protection",
            viewLifecycleOwner,
        ) { _, _ ->
            showProtectionNotice(
                message = getString(R.string.protection_banner_protected),
            )
        }

        topbar.setOnBack { handleBack() }
        topbar.setOnUndo { viewModel.undo() }
        topbar.setOnRedo { viewModel.redo() }
        topbar.setOnSave {
            // Saving may first switch into advanced mode. The toast appears only when that switch
            // actually happened.
            val switched = viewModel.selectAdvancedModeForWriteAction(
                style = viewModel.style.value,
            )
            viewModel.save()
            if (switched) showInfoToast(getString(R.string.edit_mode_switch_export_toast))
        }
        topbar.setOnSearch { viewModel.openFind(replace = false) }
        topbar.setOnSmart {
            // Analysis waits until the document has rendered, so it runs on laid-out content.
            docView.awaitRenderReady { viewModel.analyzeSmartActions() }
        }
        topbar.setOnShare { viewModel.share() }
        topbar.setOnModeToggle {
            // Ready toggles between Reading and Layout, and Edit does nothing. ReadOnly unlocks
            // editing; any other state ignores the tap.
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
        topbar.setOnMenu { showReaderMoreMenu() }

        findBar.setOnUpdate(viewModel::setFindQuery)
        findBar.setOnPrevious(viewModel::findPrevious)
        findBar.setOnNext(viewModel::findNext)
        findBar.setOnReplace(viewModel::replaceCurrent)
        findBar.setOnReplaceAll(viewModel::replaceAll)
        findBar.setOnClose(viewModel::closeFind)

        smartHint.setOnOpen {
            // Reuse existing smart-action results when they can be reopened; analyze again only
            // when nothing is left to reopen.
            if (!viewModel.reopenSmartActions()) {
                docView.awaitRenderReady {
                    viewModel.analyzeSmartActions()
                }
            }
        }
        smartHint.setOnDismiss {
            viewModel.dismissSmartActions()
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backCallback,
        )
        quickbar.setOnBold { viewModel.applyFormat(kind = FormatKind.Bold, value = null) }
        quickbar.setOnFont { viewModel.setAdvancedMode(enabled = true) }
        quickbar.setOnItalic { viewModel.applyFormat(kind = FormatKind.Italic, value = null) }
        quickbar.setOnUnderline {
            viewModel.applyFormat(kind = FormatKind.Underline, value = null)
        }
        quickbar.setOnHilite { viewModel.setAdvancedMode(enabled = true) }
        quickbar.setOnUl { viewModel.applyFormat(kind = FormatKind.BulletList, value = null) }
        quickbar.setOnOl { viewModel.applyFormat(kind = FormatKind.NumberList, value = null) }
        quickbar.setOnOutdent { viewModel.applyFormat(kind = FormatKind.Outdent, value = null) }
        quickbar.setOnIndent { viewModel.applyFormat(kind = FormatKind.Indent, value = null) }
        quickbar.setOnToggleRibbon {
            // Read before setAdvancedMode changes anything, so the toast follows the ribbon state
            // at the time of the tap.
            val opening = !viewModel.ribbonVisible.value
            viewModel.setAdvancedMode(enabled = !opening)
            if (opening) {
                showInfoToast(getString(R.string.formatting_tools_notice))
            }
        }
        viewChip.setOnClickListener { showViewModeOptions() }
        selbar.setOnCut {
            docView.awaitRenderReady {
                // The selection snapshot must be taken after render is ready and before copying,
                // so the copy sees the current selection.
                docView.prepareSelectionSnapshot()
                // Delete only after a successful copy; if copying fails, the text stays and the
                // user is told that cut is unsupported.
                if (viewModel.copySelection()) {
                    viewModel.deleteSelection()
                } else {
                    showToast(message = getString(R.string.cut_unsupported_toast))
                }
            }
        }
        selbar.setOnCopy {
            docView.awaitRenderReady {
                docView.prepareSelectionSnapshot()
                viewModel.copySelection()
            }
        }
        selbar.setOnBold { viewModel.applyFormat(kind = FormatKind.Bold, value = null) }
        selbar.setOnItalic { viewModel.applyFormat(kind = FormatKind.Italic, value = null) }
        selbar.setOnUnderline {
            viewModel.applyFormat(kind = FormatKind.Underline, value = null)
        }
        selbar.setOnTextColor { viewModel.showColorPicker(target = ColorTarget.TextForeground) }
        imagebar.setOnReplace {
            // When permission was lost, the user sees the toast and the picker is not opened;
            // exactly one of the two paths runs.
            val permissionLost = viewModel.replaceSelectedImageFromPermissionLoss()
            if (permissionLost) {
                showToast(
                    message = getString(R.string.image_replace_permission_lost_toast),
                )
            }

            if (!permissionLost) {
                viewModel.showImagePicker(purpose = ImagePurpose.Replace, inline = true)
            }
        }
        // Rotation is given in degrees: left is -90, right is +90.
        imagebar.setOnRotateLeft { viewModel.rotateSelectedImageOrObject(delta = -90) }
        imagebar.setOnRotateRight { viewModel.rotateSelectedImageOrObject(delta = 90) }
        imagebar.setOnFlip { viewModel.flipSelectedImageOrObject() }
        imagebar.setOnDelete {
            // Object deletion is tried first; the selected image is deleted only when no object
            // was removed.
            val objectDeleted = viewModel.deleteSelectedObject()
            if (objectDeleted) {
                showToast(message = getString(R.string.image_object_deleted_toast))
            }

            if (!objectDeleted) {
                viewModel.deleteSelectedImage()
            }
        }
        tablebar.setOnSelect { viewModel.selectTableRow() }
        tablebar.setOnInsert { viewModel.insertTableRow(above = false) }
        tablebar.setOnStyle { viewModel.nextTableStyle() }
        tablebar.setOnFormat { viewModel.showColorPicker(target = ColorTarget.TableShading) }
        tablebar.setOnMore { viewModel.autofitTable() }
        tablebar.setOnRowAbove { viewModel.insertTableRow(above = true) }
        tablebar.setOnRowBelow { viewModel.insertTableRow(above = false) }
        tablebar.setOnColumnLeft { viewModel.insertTableColumn(left = true) }
        tablebar.setOnColumnRight { viewModel.insertTableColumn(left = false) }
        tablebar.setOnClear { viewModel.clearTableCell() }
        tablebar.setOnDeleteRow { viewModel.deleteTableRow() }
        tablebar.setOnDeleteColumn { viewModel.deleteTableColumn() }
        tablebar.setOnDeleteTable { viewModel.deleteTable() }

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
        // The IME bottom inset is passed on, and insets are returned unconsumed so other listeners
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(docView) { _, insets ->
            viewModel.setKeyboardStartBottomInset(
                insets.getInsets(WindowInsetsCompat.Type.ime()).bottom,
            )
            insets
        }
        // All listeners and collectors are wired before boot starts loading, so events raised
        // during boot reach views that are already set up.
        collectState()
        val args = requireArguments()
        // A missing uri gives null, and missing flags default to false.
        viewModel.boot(
            uri = args.getString("arg_uri")?.let(Uri::parse),
            demo = args.getBoolean("arg_demo", false),
            autosaveId = args.getString("arg_autosave"),
            title = args.getString("arg_title"),
            newFile = args.getString("arg_new_ext"),
            requireSaveAs = args.getBoolean("arg_require_save_as", false),
        )
        // Posted so it runs after the current layout pass, once the ad slot has been measured.
        nativeAdSlot.post(Runnable {
            docView.onEndContentChanged()
        })
    }

}
