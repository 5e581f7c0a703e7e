package com.sysafen.ezteditor.feature.editor

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge
import com.sysafen.ezteditor.core.ui.DocumentProtectionDialog
import com.sysafen.ezteditor.core.ui.ImeFocusCompat
import com.sysafen.ezteditor.feature.smartactions.SmartActionId
import com.sysafen.ezteditor.feature.smartactions.SmartActionOutput
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHost
import java.text.NumberFormat
import kotlinx.coroutines.launch
import com.sysafen.ezteditor.core.ui.R as CoreUiR
import com.sysafen.ezteditor.feature.smartactions.R as SmartActionsR

class EditorFragment : Fragment(), DocumentView.Listener, RibbonView.Listener, SmartActionsHost {

    private var readAloudActive: Boolean = false
    private var nativeAdInViewport: Boolean = false
    /**
     * Formats counts with the locale's grouping, so 12345 shows as "12,345" in a US locale.
     */
    private val nf: NumberFormat = NumberFormat.getIntegerInstance()
    private lateinit var docView: DocumentView
    private lateinit var pill: TextView

    /**
     * Registered as a property initializer because activity-result launchers must exist before the
     * fragment is created. The same holds for the create-document launchers below.
     */
    private val openDocLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
            if (uri != null) {
                safeLoadUri(uri)
            }
        }

    private val replaceImageLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                viewModel.imageReplace(uri)
            }
        }

    private val hidePillRunnable = Runnable { pill.visibility = View.GONE }

    /**
     * Shares a fresh snapshot of the current document.
     */
    private fun shareCurrentDocument() {
        // Tied to the view lifecycle, so the share is dropped if the view is destroyed
        // mid-snapshot.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = runCatching {
                // A null snapshot becomes a failure here, so it reaches the toast below instead of
                // sharing an empty path.
                val doc = viewModel.smartDocumentSnapshot(SmartActionId.COMPATIBILITY)
                    ?: error("Cannot prepare the document.")
                SmartActionOutput(
                    filePath = doc.absolutePath,
                    displayName = doc.displayName,
                    mimeType = doc.mimeType,
                    sourceActionId = SmartActionId.COMPATIBILITY,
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
        // Captured once when the sheet opens; the word-count item re-reads it only if this was
        // null.
        val meta = viewModel.metaNow()
        val fmt = viewModel.saveExt()
        val name = viewModel.uiState.value.title
        val buttonSet = ArrayList<SheetMenuItem>()
        // Each download item is offered only when it differs from the current save extension, so
        // the document's own format is never listed twice.
        if (fmt != "docx") buttonSet += SheetMenuItem(CoreUiR.drawable.ic_download, getString(R.string.ed_menu_dl_docx)) {
            // Called before every launcher that hands off to a system picker.
            ExternalOpenAdsBridge.pendingOpenAds()
            createDocxLauncher.launch("$name.docx")
        }
        if (fmt != "odt")  buttonSet += SheetMenuItem(CoreUiR.drawable.ic_download, getString(R.string.ed_menu_dl_odt))  {
            ExternalOpenAdsBridge.pendingOpenAds()
            createOdtLauncher.launch("$name.odt")
        }
        if (fmt != "hwpx") buttonSet += SheetMenuItem(CoreUiR.drawable.ic_download, getString(R.string.ed_menu_dl_hwpx)) {
            ExternalOpenAdsBridge.pendingOpenAds()
            createHwpxLauncher.launch("$name.hwpx")
        }
        // Undo and redo appear only in EDIT mode.
        val urZ = if (viewModel.uiState.value.mode == EditorMode.EDIT) listOfNotNull(
            SheetMenuItem(CoreUiR.drawable.ic_undo, getString(R.string.cd_undo)) { viewModel.undo() },
            SheetMenuItem(CoreUiR.drawable.ic_redo, getString(R.string.cd_redo)) { viewModel.redo() },
        ) else emptyList()
        val list = urZ + listOfNotNull(
            SheetMenuItem(CoreUiR.drawable.ic_open, getString(R.string.ed_menu_open)) {
            ExternalOpenAdsBridge.pendingOpenAds()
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
            SheetMenuItem(CoreUiR.drawable.ic_download, getString(R.string.ed_menu_save_as_dyn, fmt)) { launchSaveAs() },
            SheetMenuItem(CoreUiR.drawable.ic_lock, getString(CoreUiR.string.protect_title)) {
                DocumentProtectionDialog.show(childFragmentManager, viewModel.hasDocumentPassword())
            }
        ) + buttonSet + listOfNotNull(
            SheetMenuItem(CoreUiR.drawable.ic_download, getString(R.string.ed_menu_dl_pdf)) {
                ExternalOpenAdsBridge.pendingOpenAds()
                createPdfLauncher.launch("$name.pdf")
            },
            null,
            SheetMenuItem(CoreUiR.drawable.ic_tools_grid, getString(SmartActionsR.string.smart_tools)) { openSmartActions(true) },
            SheetMenuItem(CoreUiR.drawable.ic_search, getString(CoreUiR.string.find_replace_title)) { openFindReplace(true) },
            SheetMenuItem(CoreUiR.drawable.ic_read_aloud, getString(R.string.ed_read_aloud)) { startReadAloud() },
            SheetMenuItem(CoreUiR.drawable.ic_pagesetup, getString(R.string.ed_page_setup_menu)) { onPageSetup() },
            SheetMenuItem(CoreUiR.drawable.ic_wordcount, getString(R.string.ed_word_count)) {
                var liveMeta = meta
                if (liveMeta == null) {
                    liveMeta = viewModel.metaNow()
                }
                if (liveMeta != null) {
                    showToast(getString(R.string.ed_words_toast, nf.format(liveMeta.words), nf.format(liveMeta.chars)), 3800L)
                } else Unit
            }
        )
        EditorSheets.menu(requireContext(), null, list)
    }

    private val createDocxLauncher =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            onDocxCreated(it)
        }
    private val createOdtLauncher =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/vnd.oasis.opendocument.text")) {
            onOdtCreated(it)
        }
    private val createHwpxLauncher =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/hwp+zip")) {
            onHwpxCreated(it)
        }
    private val createPdfLauncher =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) {
            onPdfCreated(it)
        }

    companion object

    private fun showPill() {

        // While read-aloud runs or a native ad is in view, a pending hide is cancelled too, so it
        // cannot fire later on a hidden pill.
        if (readAloudActive || nativeAdInViewport) {
            pill.removeCallbacks(hidePillRunnable)
            pill.visibility = View.GONE
            return
        }
        val ui = viewModel.uiState.value
        // The pill shows only in PRINT view with the ribbon closed.
        if (ui.viewMode == DocViewMode.PRINT && !ui.ribbonOpen) {
            pill.text = pillText(ui)
            pill.visibility = View.VISIBLE
            // A fade in progress may have left alpha below 1, so it is stopped and reset.
            pill.animate().cancel()
            pill.alpha = 1f
            // Clearing first restarts the 1400 ms timer on each call instead of stacking several
            // hides.
            pill.removeCallbacks(hidePillRunnable)
            pill.postDelayed(hidePillRunnable, 1400)
        }
    }

    private fun requestDocumentKeyboard(fromPickerClose: Boolean = false) {
        // Made editable before requesting the keyboard, so the focus has an editable target.
        docView.setEditable(true)
        ImeFocusCompat.show(
            target = docView,
            allow = {
                hasLiveView() &&
                    viewModel.uiState.value.mode == EditorMode.EDIT
            },
            afterFocus = {
                if (fromPickerClose && hasLiveView()) {
                    val caret = viewModel.caretRect.value
                    docView.setCaretRect(caret)
                    docView.autoEditZoomToCaret(caret)
                }
            },
        )
    }

    private fun restoreDocumentKeyboardAfterPicker(restored: Boolean) {
        if (!restored || !hasLiveView()) return
        if (viewModel.uiState.value.ribbonOpen) {
            // An open ribbon is closed instead, and the keyboard is not requested.
            viewModel.toggleRibbon(false)
            return
        }
        requestDocumentKeyboard()
    }
}
