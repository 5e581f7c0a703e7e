package com.sysafen.ezteditor.feature.editor

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.sysafen.ezteditor.core.engine.GoogleFontDownloadPhase
import com.sysafen.ezteditor.core.engine.GoogleFontRepository
import com.sysafen.ezteditor.core.engine.GoogleFontState
import com.sysafen.ezteditor.core.ui.FindReplaceBar
import com.sysafen.ezteditor.core.ui.MissingFontBannerView
import com.sysafen.ezteditor.core.ui.ReadingToolbarController
import com.sysafen.ezteditor.feature.smartactions.SmartActionRanker
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHintView
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHost
import com.sysafen.ezteditor.feature.smartactions.SmartPersonalizationStore
import java.util.Locale
import kotlinx.coroutines.launch

class EditorFragment : Fragment(), DocumentView.Listener, RibbonView.Listener, SmartActionsHost {

    internal lateinit var docView: DocumentView
    internal lateinit var findBar: FindReplaceBar
    private lateinit var readingToolbar: ReadingToolbarController
    internal lateinit var topbar: EditorTopBar
    internal lateinit var quickbar: QuickBar
    private lateinit var quickbarHair: View
    internal lateinit var ribbon: RibbonView
    private lateinit var tablebar: TableBar
    private lateinit var missingFontBanner: MissingFontBannerView
    private lateinit var viewChip: LinearLayout
    private lateinit var viewChipIcon: ImageView
    private lateinit var viewChipLabel: TextView
    private lateinit var pill: TextView
    private lateinit var openSpinner: ProgressBar
    private lateinit var smartHint: SmartActionsHintView
    private var smartSuggestionCount = 0
    private var smartHintEligible = false
    private var smartHintDismissed = false
    private var smartHintDocumentKey: String? = null
    private var nativeAdInViewport = false
    private var lastRibbonOpen = false
    private var lastEditMode = false
    private var currentMissingFonts: List<String> = emptyList()
    private var currentFontBannerKey: String? = null
    private var dismissedFontBannerKey: String? = null
    private var handledFontResultRequest = 0L
    private var observedFontActivation = 0L
    internal var readAloudActive = false
    private val hidePillRunnable = Runnable { pill.visibility = View.GONE }

    private fun refreshSmartActions() {
        viewLifecycleOwner.lifecycleScope.launch {
            // With no context, the previous counts and hint state are left unchanged.
            val context = viewModel.smartDocumentContext() ?: return@launch
            val store = SmartPersonalizationStore(requireContext())
            val personal = SmartActionRanker.suggestions(context, store)
            val hint = store.hintDecision(context, personal)
            // The results are cached so that renderUiState can decide hint visibility without
            // ranking again.
            smartSuggestionCount = personal.size
            smartHintEligible = hint.show
            smartHintDocumentKey = hint.documentKey
            topbar.setSmartCount(personal.size)
            smartHint.bind(hint.count)
            // The hint is marked as shown only when it is actually made visible.
            if (!smartHintDismissed && hint.show && !viewModel.uiState.value.ribbonOpen) {
                store.markHintShown(hint)
                smartHint.visibility = View.VISIBLE
            } else {
                smartHint.visibility = View.GONE
            }
        }
    }

    internal fun renderMissingFonts(missing: List<String>, fontState: GoogleFontState) {
        // The banner works from the repository's filtered list, not the raw list that was passed
        // in.
        currentMissingFonts = GoogleFontRepository.missingFonts(missing)
        // Activation revisions only move forward. Each one is handled once, and the document
        // reloads only if a newly installed name matches a missing font, ignoring case.
        if (fontState.activationRevision > observedFontActivation) {
            observedFontActivation = fontState.activationRevision
            if (missing.any { font -> fontState.installedNames.any { it.equals(font, ignoreCase = true) } }) {
                viewModel.onExternalFontsChanged()
            }
        }
        // Download progress, errors and success are shown only when the request covers at least
        // one font this document is missing.
        val relevant = fontState.requested.any { requested ->
            missing.any { it.equals(requested, ignoreCase = true) }
        }
        // Khoá banner theo trạng thái; khoá đã bị người dùng đóng thì giữ ẩn.
        val bannerKey = when {
            relevant && fontState.phase == GoogleFontDownloadPhase.DOWNLOADING ->
                "downloading:${fontState.requestId}"
            relevant && fontState.phase == GoogleFontDownloadPhase.ERROR ->
                "error:${fontState.requestId}"
            relevant && fontState.phase == GoogleFontDownloadPhase.SUCCESS &&
                handledFontResultRequest != fontState.requestId ->
                "success:${fontState.requestId}"
            else -> "missing:${currentMissingFonts.joinToString("|") { it.lowercase(Locale.ROOT) }}"
        }
        currentFontBannerKey = bannerKey
        // A dismissal applies to one key only. A new request id or phase produces a different key
        // and brings the banner back.
        if (bannerKey == dismissedFontBannerKey) {
            missingFontBanner.hide()
            return
        }
        when {
            relevant && fontState.phase == GoogleFontDownloadPhase.DOWNLOADING ->
                missingFontBanner.showDownloading(
                    fontState.current,
                    fontState.completed,
                    fontState.requested.size,
                )
            relevant && fontState.phase == GoogleFontDownloadPhase.ERROR ->
                missingFontBanner.showError(fontState.failed, fontFailureMessage(fontState.failure))
            relevant && fontState.phase == GoogleFontDownloadPhase.SUCCESS &&
                handledFontResultRequest != fontState.requestId -> {
                // Recording the request id shows success once per request. Later renders of the
                // same request fall through to the "missing:" key.
                handledFontResultRequest = fontState.requestId
                missingFontBanner.showSuccess(fontState.installed)
                // Runs 1.8 s later and reverts to the missing-fonts banner only if no newer state
                // has replaced this success key in the meantime. It uses the missing list current
                // at that moment.
                missingFontBanner.postDelayed({
                    if (currentFontBannerKey == bannerKey) {
                        currentFontBannerKey =
                            "missing:${currentMissingFonts.joinToString("|") { it.lowercase(Locale.ROOT) }}"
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
        // State may arrive after the view is destroyed, and every view field below would then be
        // stale.
        if (!hasLiveView()) return
        val edit = s.mode == EditorMode.EDIT
        val proofrOn = viewModel.proofreadReview.value != null
        // Rời Chỉnh sửa → khôi phục zoom tự động.
        if (lastEditMode && !edit) {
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
            docView.setZoomExternal(s.zoom)
        }
        quickbar.visibility = if (edit) View.VISIBLE else View.GONE
        if (!edit) tablebar.visibility = View.GONE
        quickbarHair.visibility = if (edit) View.VISIBLE else View.GONE
        quickbar.setRibbonOpen(s.ribbonOpen)
        val ribbonOpenEdit = edit && s.ribbonOpen
        // The ribbon is redrawn only when it goes from closed to open in edit mode, not on every
        // state update.
        if (ribbonOpenEdit && !lastRibbonOpen) {
            // Vừa mở Định dạng: vẽ lại tab hiện tại và phản ánh vùng chọn.
            ribbon.renderTab(ribbon.currentTab)
            ribbon.reflect(viewModel.selState.value)
        }
        lastRibbonOpen = ribbonOpenEdit
        ribbon.visibility = if (ribbonOpenEdit) View.VISIBLE else View.GONE
        ribbon.reflectUi(s)

        viewChip.visibility = if (edit || proofrOn || readAloudActive || nativeAdInViewport)
            View.GONE else View.VISIBLE
        // Chip gợi ý chế độ còn lại: PRINT → reflow, ngược lại → print.
        if (s.viewMode == DocViewMode.PRINT) {
            viewChipIcon.setImageResource(com.sysafen.ezteditor.core.ui.R.drawable.ic_phone_view)
            viewChipLabel.text = getString(R.string.ed_view_reflow)
        } else {
            viewChipIcon.setImageResource(com.sysafen.ezteditor.core.ui.R.drawable.ic_pagesetup)
            viewChipLabel.text = getString(R.string.ed_view_print)
        }
        // Pill nằm cao hơn khi Chỉnh sửa.
        val pillLp = pill.layoutParams as FrameLayout.LayoutParams
        pillLp.bottomMargin = dp(if (edit) 26f else 16f)
        pill.layoutParams = pillLp

        pill.text = pillText(s)
        // This branch can only hide the pill and cancel its pending auto-hide. It never shows the
        // pill.
        if (readAloudActive || proofrOn || nativeAdInViewport ||
            s.ribbonOpen || s.viewMode != DocViewMode.PRINT
        ) {
            pill.removeCallbacks(hidePillRunnable)
            pill.visibility = View.GONE
        }
        // Visibility is recomputed from cached ranking results, without ranking again or marking
        // the hint as shown.
        smartHint.visibility = if (
            !smartHintDismissed && smartHintEligible && smartSuggestionCount > 0 &&
            !edit && !proofrOn && !readAloudActive && !nativeAdInViewport && !s.ribbonOpen
        ) View.VISIBLE else View.GONE

        openSpinner.visibility = if (s.busy) View.VISIBLE else View.GONE
        if (!edit) hideSelbar()

        val find = viewModel.findState.value
        findBar.render(
            find.current, find.count, find.label,
            find.busy, edit, find.limitReached,
        )
    }

}
