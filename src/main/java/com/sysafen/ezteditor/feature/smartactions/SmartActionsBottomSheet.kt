package com.sysafen.ezteditor.feature.smartactions

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.sysafen.ezteditor.core.ui.R as UiR
import com.sysafen.ezteditor.core.ui.WebPrototypeIcon
import com.sysafen.ezteditor.core.ui.setWebPrototypeIcon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * The smart-actions sheet an editor (Word, Sheets, Slides) opens from its toolbar or hint. It asks
 * its host, the editor fragment that opened it with its child fragment manager, for the open
 * document's [SmartDocumentContext] and lists the actions that fit it: the ranked suggestions, or in
 * picker mode every action the document's family supports with whether it is available. Tapping
 * an action shows its detail; read-aloud, which the host runs itself, starts from there.
 */
class SmartActionsBottomSheet : AiBottomSheetDialogFragment() {

    /** The editor that opened the sheet, or null once it is gone. */
    internal val host: SmartActionsHost?
        get() = parentFragment as? SmartActionsHost

    internal val store: SmartPersonalizationStore by lazy { SmartPersonalizationStore(requireContext()) }

    /** The scrolling body the list and detail views are drawn into. */
    internal lateinit var content: LinearLayout

    private var pickerMode = false
    private var documentContext: SmartDocumentContext? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pickerMode = arguments?.getBoolean(ARG_PICKER_MODE) == true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        dialog.setContentView(buildRoot())
        dialog.setOnShowListener { onDialogShow(this, dialog, it) }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The context is read once per sheet; a restart keeps what is already listed.
        if (documentContext == null) loadActions()
    }

    private fun buildRoot(): View {
        val context = requireContext()
        content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(context.dp(18f), context.dp(8f), context.dp(18f), context.dp(18f))
            addView(View(context).apply {
                background = rounded(context.smartColor(UiR.color.smart_line_strong), context.dp(2f))
            }, LinearLayout.LayoutParams(context.dp(38f), context.dp(4f)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                bottomMargin = context.dp(12f)
            })
            addView(buildHeader())
            addView(ScrollView(context).apply { addView(content) }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
    }

    private fun buildHeader(): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(title(if (pickerMode) copy("Document tools", "Công cụ tài liệu") else copy("Smart actions", "Hành động thông minh"), 18f),
                LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            addView(ImageView(context).apply {
                contentDescription = copy("Close", "Đóng")
                scaleType = ImageView.ScaleType.FIT_CENTER
                val padding = context.dp(13f)
                setPadding(padding, padding, padding, padding)
                setWebPrototypeIcon(WebPrototypeIcon.CLOSE, context.smartColor(UiR.color.smart_muted))
                setOnClickListener { onCloseClick(this@SmartActionsBottomSheet, it) }
            }, LinearLayout.LayoutParams(context.dp(48f), context.dp(48f)))
        }
    }

    /** Asks the host for the document's context and lists the actions for it. */
    private fun loadActions() {
        renderMessage(copy("Reading the document…", "Đang đọc tài liệu…"))
        lifecycleScope.launch {
            val current = try {
                host?.smartDocumentContext()
            } catch (e: CancellationException) {
                // The editor's session cancels reads once it is closed; that means no document,
                // unless it is this sheet's own scope being cancelled.
                if (!isActive) throw e
                null
            } catch (e: Exception) {
                if (canUpdateAiUi) renderMessage(e.message ?: copy("The document could not be read.", "Không đọc được tài liệu."))
                return@launch
            }
            if (!canUpdateAiUi) return@launch
            if (current == null) {
                renderMessage(copy("Open a document to see its actions.", "Hãy mở một tài liệu để xem các hành động."))
                return@launch
            }
            documentContext = current
            renderList(current)
        }
    }

    /**
     * Picker mode lists every action of the document's family, unavailable ones greyed with their
     * reason; otherwise the ranker's suggestions for this document and this user's history.
     */
    private fun renderList(current: SmartDocumentContext) {
        content.removeAllViews()
        val rows = if (pickerMode) {
            SmartActionRegistry.supported(current).map { it to SmartActionRegistry.availability(it, current) }
        } else {
            SmartActionRanker.suggestions(current, store).map {
                it.definition to SmartActionAvailability(true, true, it.reason, it.evidence)
            }
        }
        if (rows.isEmpty()) {
            renderMessage(copy("No actions fit this document yet.", "Chưa có hành động phù hợp với tài liệu này."))
            return
        }
        rows.forEach { (definition, availability) -> content.addView(actionRow(definition, availability)) }
    }

    private fun actionRow(definition: SmartActionDefinition, availability: SmartActionAvailability): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = context.dp(60f)
            setPadding(0, context.dp(6f), 0, context.dp(6f))
            alpha = if (availability.enabled) 1f else 0.5f
            addView(FrameLayout(context).apply {
                background = rounded(context.smartColor(UiR.color.smart_brand_soft), context.dp(12f))
                addView(ImageView(context).apply {
                    val padding = context.dp(10f)
                    setPadding(padding, padding, padding, padding)
                    setWebPrototypeIcon(definition.icon, context.smartColor(UiR.color.smart_brand))
                }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            }, LinearLayout.LayoutParams(context.dp(40f), context.dp(40f)))
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(context.dp(12f), 0, 0, 0)
                addView(title(definition.title.resolve(), 14.5f))
                addView(body(availability.reason.resolve().ifBlank { definition.description.resolve() }).apply {
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                })
            }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            isEnabled = availability.enabled
            setOnClickListener { renderDetail(definition.id) }
        }
    }

    /**
     * The action's description and benefit. Read-aloud gets a start button, since the host reads
     * the document itself; the others say what they would do with this document.
     */
    internal fun renderDetail(actionId: SmartActionId) {
        val current = documentContext ?: return
        val definition = SmartActionRegistry[actionId]
        val availability = SmartActionRegistry.availability(definition, current)
        content.removeAllViews()
        content.addView(title(definition.title.resolve(), 17f))
        content.addView(body(definition.description.resolve()))
        content.addView(body(definition.benefit.resolve()))
        availability.evidence.forEach { content.addView(body("• " + it.resolve())) }
        if (actionId == SmartActionId.READ_ALOUD && availability.enabled) {
            content.addView(button(definition.title.resolve()) {
                store.markUsed(actionId)
                host?.startReadAloud()
                dismiss()
            })
        }
        content.addView(button(copy("Back", "Quay lại")) { renderList(current) })
    }

    /** The options an action runs with; the page range is added per run. */
    internal var config = SmartActionConfig()

    /**
     * The bar and label of a running action, made on its first update and reused by the later
     * ones while they are still on screen; any other view drawn into [content] replaces them.
     */
    private var progressBar: ProgressBar? = null
    private var progressLabel: TextView? = null

    /** The summary streamed by a running AI summary, drawn below the progress bar. */
    private var summaryPreview: TextView? = null

    /** Shows a running action at [value] percent with [label] saying what it does now. */
    internal fun updateProgress(value: Int, label: String) {
        if (!canUpdateAiUi) return
        val bar = progressBar?.takeIf { it.parent === content } ?: run {
            content.removeAllViews()
            progressLabel = body(label).also { content.addView(it) }
            ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
                .also { progressBar = it; content.addView(it, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)) }
        }
        progressLabel?.text = label
        bar.progress = value.coerceIn(0, 100)
    }

    /** Shows the newest streamed [summary] (markdown, the whole text so far) under the progress. */
    internal fun queueSummaryRender(summary: String) {
        if (!canUpdateAiUi) return
        val view = summaryPreview?.takeIf { it.parent === content }
            ?: body("").also { summaryPreview = it; content.addView(it) }
        AiMarkdownRenderer.setMarkdown(view, summary)
    }

    /**
     * Asks for the pages to send when [current]'s text for AI action [actionId] exceeds
     * [AiTextLimitPolicy.MAX_CHARACTERS]: proceed is false when the user cancels, else the run
     * goes on with the chosen range (null for the whole document, which fits, or a local action).
     */
    internal suspend fun resolveAiPageRange(
        actionId: SmartActionId,
        current: SmartDocumentContext,
        snapshot: SmartDocumentSnapshot,
    ): AiPageRangeDecision {
        if (!AiPremiumActionPolicy.requiresPremium(actionId)) return AiPageRangeDecision(true, null)
        val bytes = withContext(Dispatchers.IO) { readSnapshotBytes(snapshot) }
        val document = DocumentPageTextExtractor.extract(requireContext(), current, snapshot, bytes)
        if (!document.exceedsLimit) return AiPageRangeDecision(true, null)
        val range = AiPageRangeDialog.select(this, document, DocumentPageTextExtractor.unitName(current.family))
        return AiPageRangeDecision(range != null, range)
    }

    /** Whether an action runs ([proceed]) and on which pages ([range], null for all). */
    internal data class AiPageRangeDecision(val proceed: Boolean, val range: AiPageRange?)

    /**
     * [definition]'s result [output]: its summary and details, with buttons to open and share the
     * new file. A spell-check review has no file; the host opens the review instead.
     */
    internal fun renderSuccess(output: SmartActionOutput, definition: SmartActionDefinition) {
        if (!canUpdateAiUi) return
        output.spellcheckReview?.let { review ->
            host?.startSpellcheckReview(review)
            dismiss()
            return
        }
        renderResult(definition, output.resultSummary, output.resultDetails)
        if (output.inlineContent.isNotBlank()) {
            content.addView(body("").also { AiMarkdownRenderer.setMarkdown(it, output.inlineContent) })
        }
        content.addView(button(copy("Open", "Mở")) { openOutput(this, output) })
        content.addView(button(copy("Share", "Chia sẻ")) { shareOutput(this, output) })
    }

    /** [definition]'s change to the open document, as [result] describes it. */
    internal fun renderMutationSuccess(result: SmartActionMutationResult, definition: SmartActionDefinition) {
        if (!canUpdateAiUi) return
        renderResult(definition, result.summary, result.details)
        content.addView(button(copy("Done", "Xong")) { dismiss() })
    }

    private fun renderResult(definition: SmartActionDefinition, summary: String, details: List<String>) {
        content.removeAllViews()
        content.addView(title(definition.title.resolve(), 17f))
        if (summary.isNotBlank()) content.addView(body(summary))
        details.forEach { content.addView(body("• $it")) }
    }

    /** A failed action's [message]; [offerBack] adds a way back to the list of actions. */
    internal fun renderError(message: String, offerBack: Boolean) {
        if (!canUpdateAiUi) return
        renderMessage(message)
        val current = documentContext ?: return
        if (offerBack) content.addView(button(copy("Back", "Quay lại")) { renderList(current) })
    }

    private fun renderMessage(text: String) {
        content.removeAllViews()
        content.addView(body(text).apply { setPadding(0, requireContext().dp(16f), 0, requireContext().dp(16f)) })
    }

    private fun title(text: String, sizeSp: Float) = TextView(requireContext()).apply {
        this.text = text
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        setTextColor(context.smartColor(UiR.color.smart_ink))
        typeface = Typeface.DEFAULT_BOLD
    }

    private fun body(text: String) = TextView(requireContext()).apply {
        this.text = text
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f)
        setTextColor(context.smartColor(UiR.color.smart_muted))
        setPadding(0, context.dp(4f), 0, 0)
    }

    private fun button(text: String, onClick: () -> Unit) = TextView(requireContext()).apply {
        this.text = text
        gravity = Gravity.CENTER
        minHeight = context.dp(48f)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(context.smartColor(UiR.color.smart_brand))
        typeface = Typeface.DEFAULT_BOLD
        setOnClickListener { onClick() }
    }

    internal fun copy(en: String, vi: String): String = SmartCopy(en, vi).resolve()

    companion object {
        private const val TAG = "SmartActionsBottomSheet"
        private const val ARG_PICKER_MODE = "picker_mode"

        /**
         * Opens the sheet over the editor whose child fragment manager is [manager]; [pickerMode]
         * lists every tool instead of the ranked suggestions. Nothing opens after state is saved
         * or while the sheet is already showing.
         */
        @JvmStatic
        fun show(manager: FragmentManager, pickerMode: Boolean = false) {
            if (manager.isStateSaved) return
            if (manager.findFragmentByTag(TAG) != null) return
            SmartActionsBottomSheet().apply {
                arguments = Bundle().apply { putBoolean(ARG_PICKER_MODE, pickerMode) }
            }.show(manager, TAG)
        }

        /** A tap on an action row: the sheet shows that action's detail, from where it starts. */
        @JvmStatic
        fun onActionClick(sheet: SmartActionsBottomSheet, definition: SmartActionDefinition, view: View) {
            sheet.renderDetail(definition.id)
        }

        /** The row's details button: the same detail view a tap on the row opens. */
        @JvmStatic
        fun onActionDetailsClick(sheet: SmartActionsBottomSheet, definition: SmartActionDefinition, view: View) {
            sheet.renderDetail(definition.id)
        }

        /**
         * The row's pin button: the action goes onto or off this user's favourites (which the
         * ranker puts first), and the button shows the new state as selected or not.
         */
        @JvmStatic
        fun onActionPinClick(sheet: SmartActionsBottomSheet, definition: SmartActionDefinition, view: View) {
            view.isSelected = sheet.store.toggleFavorite(definition.id)
        }

        /**
         * The action button of the AI unlock [dialog] for [actionId]. With premium access the
         * dialog closes and the sheet shows the action; without it the premium screen opens and
         * the dialog stays, so the action is never reached unpaid from here.
         */
        @JvmStatic
        fun onActionClick(
            access: AiPremiumAccessController,
            context: Context,
            sheet: SmartActionsBottomSheet,
            actionId: SmartActionId,
            dialog: Dialog,
            view: View,
        ) {
            if (access.isPremium(context)) {
                dialog.dismiss()
                if (sheet.canUpdateAiUi) sheet.renderDetail(actionId)
                return
            }
            access.premiumIntent(context)?.let { context.startActivity(it) }
        }

        /**
         * The unlock button of the AI unlock [dialog] for [actionId], as in [AiPremiumPrompt]:
         * today's free use is claimed when one is left, else a rewarded ad is shown; access is
         * granted (the dialog closes and the sheet shows the action) only once the claim succeeds
         * or the reward is earned. Both buttons are disabled meanwhile and come back, with
         * [status] telling why, when the ad is not available.
         */
        @JvmStatic
        fun onUnlockDialogClick(
            unlockButton: MaterialButton,
            premiumButton: MaterialButton,
            status: TextView,
            sheet: SmartActionsBottomSheet,
            access: AiPremiumAccessController,
            actionId: SmartActionId,
            dialog: Dialog,
            context: Context,
            view: View,
        ) {
            fun grant() {
                if (!dialog.isShowing) return
                dialog.dismiss()
                if (sheet.canUpdateAiUi) sheet.renderDetail(actionId)
            }
            fun restore() {
                unlockButton.isEnabled = true
                premiumButton.isEnabled = true
                status.text = context.getString(R.string.smart_ai_premium_ad_unavailable)
                status.visibility = View.VISIBLE
            }
            val feature = AiPremiumActionPolicy.feature(actionId)
            // An action outside the gated features needs no unlock.
            if (feature == null) {
                grant()
                return
            }
            unlockButton.isEnabled = false
            premiumButton.isEnabled = false
            if (access.isDailyFreeUseAvailable(context, feature) && access.claimDailyFreeUse(context, feature)) {
                grant()
                return
            }
            val activity = sheet.activity
            if (activity == null) {
                restore()
                return
            }
            unlockButton.text = context.getString(R.string.smart_ai_premium_loading_ad)
            try {
                access.showRewardedAd(
                    activity,
                    { activity.runOnUiThread { if (!activity.isFinishing && !activity.isDestroyed) grant() } },
                    { activity.runOnUiThread { restore() } },
                )
            } catch (e: Throwable) {
                restore()
            }
        }

        /**
         * Run when the sheet's dialog shows: the sheet gets its rounded surface and opens fully
         * expanded, skipping the collapsed state.
         */
        @JvmStatic
        fun onDialogShow(sheet: SmartActionsBottomSheet, dialog: BottomSheetDialog, shown: android.content.DialogInterface) {
            if (!sheet.canUpdateAiUi) return
            val view = dialog.findViewById<FrameLayout?>(com.synedor.documentreader.wordoffice.R.id.design_bottom_sheet) ?: return
            val context = view.context
            view.background = roundedTop(context.smartColor(UiR.color.smart_surface), context.dp(26f).toFloat())
            BottomSheetBehavior.from(view).apply {
                skipCollapsed = true
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        // The sheet's callbacks, named so the merged listener classes (SheetClickHandler,
        // SheetOutputSupplier, SheetRunnable, SmartActionsSummaryMapper, SheetTaskRunnable2) run
        // the same code as the sheet's own lambdas.

        /** The header's close button. */
        @JvmStatic
        fun onCloseClick(sheet: SmartActionsBottomSheet, view: View) = sheet.dismiss()

        /** The result's Open button: the host opens the new file and the sheet closes. */
        @JvmStatic
        fun openOutput(sheet: SmartActionsBottomSheet, output: SmartActionOutput) {
            sheet.host?.openSmartActionOutput(output)
            sheet.dismiss()
        }

        /** The result's Share button: the host shares the new file. */
        @JvmStatic
        fun shareOutput(sheet: SmartActionsBottomSheet, output: SmartActionOutput) {
            sheet.host?.shareSmartActionOutput(output)
        }

        /** A running action's progress, on the sheet's thread: [value] percent, [label] says what it does. */
        @JvmStatic
        fun forwardProgress(sheet: SmartActionsBottomSheet, value: Int, label: String) {
            sheet.updateProgress(value, label)
        }

        /** An AI Office [update] of a running action: a non-blank summary is posted to be drawn. */
        @JvmStatic
        fun renderSummaryUpdate(sheet: SmartActionsBottomSheet, update: AiOfficeSummaryUpdate) {
            if (update.summary.isNotBlank()) sheet.content.post { queueSummaryUpdate(sheet, update) }
        }

        /** Draws [update]'s streamed summary under the progress, on the sheet's thread. */
        @JvmStatic
        fun queueSummaryUpdate(sheet: SmartActionsBottomSheet, update: AiOfficeSummaryUpdate) {
            sheet.queueSummaryRender(update.summary)
        }
    }
}
