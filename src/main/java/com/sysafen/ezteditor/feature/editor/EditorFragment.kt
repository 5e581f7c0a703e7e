package com.sysafen.ezteditor.feature.editor

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.sysafen.ezteditor.core.ui.BannerAdSlotView
import com.sysafen.ezteditor.core.ui.FindReplaceBar
import com.sysafen.ezteditor.core.ui.MissingFontBannerView
import com.sysafen.ezteditor.core.ui.NativeAdSlotView
import com.sysafen.ezteditor.core.ui.ReadingToolbarController
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHintView
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHost
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

class EditorFragment :
    Fragment(),
    DocumentView.Listener,
    RibbonView.Listener,
    SmartActionsHost {

    private val viewModel: EditorViewModel by viewModels<EditorViewModel>()

    private lateinit var topbar: EditorTopBar
    lateinit var ribbon: RibbonView
    private lateinit var docContainer: FrameLayout
    var docView: DocumentView? = null
    private lateinit var bannerAdSlot: BannerAdSlotView
    private lateinit var nativeAdSlot: NativeAdSlotView
    private lateinit var tablebar: TableBar
    private lateinit var selbar: SelectionBar
    private lateinit var imagebar: ImageBar
    private lateinit var quickbar: QuickBar
    private lateinit var quickbarHair: View
    var findBar: FindReplaceBar? = null
        private set
    private lateinit var viewChip: LinearLayout
    private lateinit var viewChipLabel: TextView
    private lateinit var viewChipIcon: ImageView
    private lateinit var pill: TextView
    private lateinit var toasts: LinearLayout
    private lateinit var openSpinner: ProgressBar
    var readAloudController: ReadAloudController? = null
    lateinit var readAloudBar: ReadAloudBar
    lateinit var proofreadReviewBar: ProofreadReviewBar
        private set
    private var readingToolbar: ReadingToolbarController? = null
    private lateinit var smartHint: SmartActionsHintView
    private lateinit var missingFontBanner: MissingFontBannerView

    private var lastEditMode: Boolean = false
    private var lastRibbonOpen: Boolean = false
    private var imeWasVisible = false
    private var unsavedPromptVisible = false
    var readAloudLoading: Boolean = false
        private set
    var readAloudActive: Boolean = false
    var readAloudRequest: Int = 0
    var readAloudParagraphs: List<ReadAloudParagraph> = emptyList()
    private var smartHintDocumentKey: String = ""
    private var smartHintDismissed: Boolean = false
    private var smartHintEligible: Boolean = false
    private var smartSuggestionCount: Int = 0
    private var nativeAdRequested: Boolean = false
    private var nativeAdEligible: Boolean = false
    private var nativeAdInViewport: Boolean = false

    private var currentMissingFonts: List<String> = emptyList()
    private var currentFontBannerKey: String = ""
    private var dismissedFontBannerKey: String = ""
    private var handledFontResultRequest: Long = 0
    private var observedFontActivation: Long = 0

    /**
     * Reads pill only when it runs, so it must not run before the views are bound.
     */
    private val hidePillRunnable: Runnable = Runnable { pill.visibility = View.GONE }

    /**
     * Vietnamese grouping uses dots, so 1234567 formats as "1.234.567".
     */
    private val nf: NumberFormat = NumberFormat.getInstance(Locale.forLanguageTag("vi"))

    /**
     * Created disabled, so it takes back presses only once something enables it; while disabled
     * the system handles back as usual.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // Each press closes only the first match in this order: read-aloud first, then the
            // innermost transient bars, then the ribbon, then edit mode. Saving and exiting comes
            // last.
            when {
                readAloudActive || readAloudLoading -> {
                    stopReadAloud()
                }
                // Once playback is stopped, the read-aloud bar can still be showing; a second
                // press closes it.
                readAloudBar.isVisible -> {
                    closeReadAloudBar()
                }
                smartHint.isVisible -> {
                    smartHint.dismiss()
                    // The flag is set before the visibility update so that update does not show
                    // the hint again.
                    smartHintDismissed = true
                    updateSmartHintVisibility()
                }
                quickbar.isVisible -> {
                    quickbar.dismiss()
                }
                findBar?.isOpen() == true -> {
                    findBar?.dismiss()
                }
                imagebar.isVisible -> {
                    imagebar.hide()
                    docView?.clearImageSel()
                }
                tablebar.isVisible -> {
                    // An open table menu takes its own press, so leaving the table bar can need
                    // two presses.
                    if (tablebar.isMenuVisible()) tablebar.hideMenu()
                    else {
                        tablebar.hide()
                        docView?.clearTableSel()
                    }
                }
                selbar.isVisible -> {
                    selbar.hide()
                    docView?.clearSelection()
                }
                ribbon.isOpen -> {
                    // The title and divider are restored only when the close animation ends, but
                    // the ribbon state is set right away.
                    ribbon.animateClosed {
                        topbar.showTitle()
                        updateQuickbarHairVisibility()
                    }
                    viewModel.setRibbonOpen(false)
                }
                viewModel.state.value.isEditMode -> {
                    // Leaving edit mode also records the ribbon as closed, so it does not reopen
                    // when editing resumes.
                    viewModel.setEditMode(false)
                    viewModel.setRibbonOpen(false)
                }
                else -> {
                    // Reached only when no overlay, ribbon or edit mode is active.
                    saveOrExport(exitAfterSave = true)
                }
            }
        }
    }

    private val openDocLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) {
            takePersistable(uri)
            onOpenDocument(uri)
        }
    }

    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            viewModel.prepareInsertedImage(uri, "ảnh.png", defaultDisplaySize())
        }
    }

    private val replaceImageLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) imagebar.onReplaceUri(uri)
    }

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

    private fun collectState() {
        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            // Collectors stop when the view stops and restart on start. The state flow then
            // renders its latest value again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.state.collect { state -> render(state) } }
                launch { viewModel.events.collect { event -> handleEvent(event) } }
            }
        }
    }

    private fun copyToClipboard(text: String) {
        val cm = requireContext().getSystemService(ClipboardManager::class.java)
        cm?.setPrimaryClip(ClipData.newPlainText("VietDocs", text))
    }

    /**
     * Truncates toward zero, e.g. 16f at density 2.75 gives 44.
     */
    private fun dp(v: Float): Int = (v * resources.displayMetrics.density).toInt()

    companion object {
        private const val ARG_AUTOSAVE = "arg_autosave"
        private const val ARG_DEMO = "arg_demo"
        private const val ARG_NEW_EXT = "arg_new_ext"
        private const val ARG_REQUIRE_SAVE_AS = "arg_require_save_as"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_URI = "arg_uri"
        private const val READ_ALOUD_LANGUAGE_SAMPLE = 4000
    }
}
