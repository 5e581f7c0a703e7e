package com.sysafen.ezteditor.feature.smartactions

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.sysafen.ezteditor.core.ui.R as UiR
import com.sysafen.ezteditor.core.ui.WebPrototypeIcon
import com.sysafen.ezteditor.core.ui.setWebPrototypeIcon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

/**
 * The smart-actions sheet an editor (Word, Sheets, Slides) opens from its toolbar or hint. It asks
 * its host, the editor fragment that opened it with its child fragment manager, for the open
 * document's [SmartDocumentContext] and lists the actions that fit it: the ranked suggestions, or in
 * picker mode every action the document's family supports with whether it is available. Tapping
 * an action shows its detail; read-aloud, which the host runs itself, starts from there, and every
 * other action from its Run button (premium AI actions only past the AI unlock prompt).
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

    /** The ask field over the list: the words typed find the action that fits them ([submitPrompt]). */
    internal lateinit var promptInput: TextInputEditText

    /** The body's scroller, taken back to the top whenever a new view is drawn into [content]. */
    private lateinit var scroller: ScrollView

    /**
     * On-device only: while it is on, the actions that send the document to AI Office are listed
     * as unavailable and refused ([runAiAction]); the local ones still run.
     */
    internal var localOnly = false

    /** The AI unlock prompt open over the sheet for a premium action, forgotten once it closes. */
    internal var unlockPrompt: Dialog? = null

    /** The last result an action produced here, which the email readers draw from. */
    internal var lastOutput: SmartActionOutput? = null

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
            addView(buildControls())
            scroller = ScrollView(context).apply { addView(content) }
            addView(scroller, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
    }

    /**
     * The ask field (its search key submits it) and the on-device-only and personalized-suggestions
     * switches, which stay above whichever view the body shows.
     */
    private fun buildControls(): View {
        val context = requireContext()
        promptInput = TextInputEditText(context).apply {
            hint = copy("What do you want to do?", "Bạn muốn làm gì?")
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setOnEditorActionListener { _, _, _ -> SheetTextSupplier(this@SmartActionsBottomSheet, this, 0).invoke() as Boolean }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(promptInput, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            addView(Switch(context).apply {
                text = copy("On-device only", "Chỉ xử lý trên thiết bị")
                isChecked = localOnly
                setOnCheckedChangeListener(SheetCheckListener(this@SmartActionsBottomSheet, 0))
            }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            addView(Switch(context).apply {
                text = copy("Personalized suggestions", "Gợi ý theo thói quen")
                isChecked = store.personalizedSuggestions
                setOnCheckedChangeListener(SheetCheckListener(this@SmartActionsBottomSheet, 1))
            }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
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
        }.map { (definition, availability) -> definition to withLocalOnly(definition, availability) }
        content.post(SheetActionRunnable(this, 3))
        if (rows.isEmpty()) {
            renderMessage(copy("No actions fit this document yet.", "Chưa có hành động phù hợp với tài liệu này."))
            return
        }
        rows.forEach { (definition, availability) -> content.addView(actionRow(definition, availability)) }
    }

    /** [availability] as the on-device-only switch leaves it: an AI action is off while it is on. */
    private fun withLocalOnly(definition: SmartActionDefinition, availability: SmartActionAvailability): SmartActionAvailability =
        if (localOnly && sendsToAi(definition)) {
            SmartActionAvailability(false, false, SmartCopy("Off while on-device only is on.", "Đã tắt khi chỉ xử lý trên thiết bị."), availability.evidence)
        } else {
            availability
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
        val availability = withLocalOnly(definition, SmartActionRegistry.availability(definition, current))
        running = false
        content.removeAllViews()
        content.addView(title(definition.title.resolve(), 17f))
        content.addView(body(SheetLanguageSupplier(definition, this).invoke() as String))
        content.addView(body(definition.benefit.resolve()))
        availability.evidence.forEach { content.addView(body("• " + it.resolve())) }
        if (!availability.enabled) content.addView(body(availability.reason.resolve()))
        if (actionId == SmartActionId.TRANSLATE) {
            content.addView(button(copy("Target language: ", "Ngôn ngữ đích: ") + config.language) { openLanguagePicker() })
        }
        // Protect encrypts the copy with the password typed here (Run refuses an empty one).
        if (actionId == SmartActionId.PROTECT && availability.enabled) {
            content.addView(TextInputEditText(requireContext()).apply {
                hint = copy("Password", "Mật khẩu")
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                setText(config.password)
                addTextChangedListener(SimpleWatcher { config = config.copy(password = it) })
            }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
        if (actionId == SmartActionId.READ_ALOUD && availability.enabled) {
            content.addView(button(definition.title.resolve()) {
                store.markUsed(actionId)
                host?.startReadAloud()
                dismiss()
            })
        } else if (availability.enabled) {
            content.addView(body(SheetIdSupplier(this, actionId, 2).invoke() as String))
            // Premium AI actions go through the premium check; other AI actions and local ones run.
            val run = when {
                AiPremiumActionPolicy.requiresPremium(actionId) -> 3
                sendsToAi(definition) -> 1
                else -> 0
            }
            content.addView(button(copy("Run", "Chạy")) {}.apply {
                setOnClickListener(SheetClickDispatcher(0, SheetIdSupplier(this@SmartActionsBottomSheet, actionId, run)))
            })
        }
        content.addView(button(copy("Back", "Quay lại")) { SheetTextSupplier(this, promptInput, 2).invoke() })
        content.post(SheetActionRunnable(this, 3))
    }

    /** Whether [definition] sends the document to AI (an allowed AI action that is not on-device). */
    private fun sendsToAi(definition: SmartActionDefinition): Boolean =
        SmartAiPolicy.isAllowed(definition.id) && definition.capability != SmartCapability.LOCAL

    /**
     * The translation's target language, from the catalog's common languages; the choice is read
     * when the list closes ([onRefDialogDismiss]), so closing it without a choice keeps the old one.
     */
    private fun openLanguagePicker() {
        val languages = AiOfficeLanguageCatalog.spellcheckLanguages.filter { it.commonForSpellcheck }
            .mapNotNull { SheetLanguageSupplier(this, it.code, 2).invoke() as TranslationLanguage? }
        val picked = Ref.ObjectRef<TranslationLanguage?>()
        AlertDialog.Builder(requireContext())
            .setTitle(copy("Translate into", "Dịch sang"))
            .setItems(languages.map { SmartCopy(it.englishName, it.vietnameseName).resolve() }.toTypedArray()) { _, which ->
                picked.element = languages[which]
            }
            .create()
            .apply { setOnDismissListener(SheetDismissListener(this@SmartActionsBottomSheet, picked, 1)) }
            .show()
    }

    /**
     * Starts [actionId] on the document: the outline goes into the open editor, chat opens its
     * session, every other action makes its new file through [SmartActionRunner]. Null while no
     * document is read yet.
     */
    internal fun launchRun(actionId: SmartActionId): Job? {
        val current = documentContext ?: return null
        val definition = SmartActionRegistry[actionId]
        val analyticsAction = actionId.name.lowercase(Locale.ROOT)
        running = true
        updateProgress(0, copy("Starting…", "Đang bắt đầu…"))
        return lifecycleScope.launch {
            if (actionId == SmartActionId.OUTLINE) {
                runOutlineInsert(current, actionId, definition, analyticsAction)
            } else {
                runDocumentAction(actionId, current, definition, analyticsAction)
            }
        }
    }

    /** The options an action runs with; the page range is added per run. */
    internal var config = SmartActionConfig()

    /**
     * The bar and label of a running action, made on its first update and reused by the later
     * ones while they are still on screen; any other view drawn into [content] replaces them.
     */
    private var progressBar: ProgressBar? = null
    private var progressLabel: TextView? = null

    /**
     * Whether an action is running: the runner's progress is posted, so the last update can arrive
     * after the result or error is drawn, and it is then dropped instead of covering them.
     */
    private var running = false

    /** The summary streamed by a running AI summary, drawn below the progress bar. */
    private var summaryPreview: TextView? = null

    /** Shows a running action at [value] percent with [label] saying what it does now. */
    internal fun updateProgress(value: Int, label: String) {
        if (!canUpdateAiUi || !running) return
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
        if (!canUpdateAiUi || !running) return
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
        lastOutput = output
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
        running = false
        content.removeAllViews()
        content.addView(title(definition.title.resolve(), 17f))
        if (summary.isNotBlank()) content.addView(body(summary))
        details.forEach { content.addView(body("• $it")) }
    }

    /** A failed action's [message]; [offerBack] adds a way back to the list of actions. */
    internal fun renderError(message: String, offerBack: Boolean) {
        running = false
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
            sheet.content.post(SheetActionRunnable(sheet, 1))
        }

        /** Opens the shown sheet fully expanded, skipping the collapsed state. */
        @JvmStatic
        fun expandSheet(sheet: SmartActionsBottomSheet) {
            if (!sheet.canUpdateAiUi) return
            val dialog = sheet.dialog as? BottomSheetDialog ?: return
            val view = dialog.findViewById<FrameLayout?>(com.synedor.documentreader.wordoffice.R.id.design_bottom_sheet) ?: return
            BottomSheetBehavior.from(view).apply {
                skipCollapsed = true
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        /**
         * Lists the actions again for the document already read (after a switch changed what is
         * offered); before the first read it reads the document.
         */
        @JvmStatic
        fun refreshActions(sheet: SmartActionsBottomSheet) {
            if (!sheet.canUpdateAiUi) return
            val current = sheet.documentContext
            if (current == null) sheet.loadActions() else sheet.renderList(current)
        }

        /** Puts the cursor in the ask field, so a cleared search can be typed again at once. */
        @JvmStatic
        fun focusInput(sheet: SmartActionsBottomSheet) {
            if (sheet.canUpdateAiUi) sheet.promptInput.requestFocus()
        }

        /** Takes the body back to its top, where a newly drawn list or detail starts. */
        @JvmStatic
        fun scrollToTop(sheet: SmartActionsBottomSheet) {
            if (sheet.canUpdateAiUi) sheet.scroller.scrollTo(0, 0)
        }

        /**
         * The on-device-only switch: while [checked], the AI actions are listed as unavailable and
         * refused; the list is drawn again for the new state.
         */
        @JvmStatic
        fun onLocalOnlyChecked(sheet: SmartActionsBottomSheet, button: CompoundButton, checked: Boolean) {
            sheet.localOnly = checked
            sheet.content.post(SheetActionRunnable(sheet, 0))
        }

        /**
         * The personalized-suggestions switch: stored for this user ([SmartPersonalizationStore]),
         * whose usage the ranker then weighs or ignores; the list is drawn again.
         */
        @JvmStatic
        fun onPersonalizeChecked(sheet: SmartActionsBottomSheet, button: CompoundButton, checked: Boolean) {
            sheet.store.personalizedSuggestions = checked
            sheet.content.post(SheetActionRunnable(sheet, 0))
        }

        /** The AI unlock prompt [dialog] closed: the sheet forgets it. */
        @JvmStatic
        fun onDialogDismiss(sheet: SmartActionsBottomSheet, dialog: Dialog, dismissed: DialogInterface) {
            if (sheet.unlockPrompt === dialog) sheet.unlockPrompt = null
        }

        /**
         * The language list closed: the language it left in [picked] (none when it was closed
         * without a choice) becomes the translation's target.
         */
        @JvmStatic
        fun onRefDialogDismiss(sheet: SmartActionsBottomSheet, picked: Ref.ObjectRef<*>, dismissed: DialogInterface) {
            val language = picked.element as? TranslationLanguage ?: return
            SheetLanguageSupplier(sheet, language, 0).invoke()
        }

        /** The Run button of an on-device action: it starts, and its progress shows in the sheet. */
        @JvmStatic
        fun runLocalAction(sheet: SmartActionsBottomSheet, actionId: SmartActionId): Any =
            sheet.launchRun(actionId) ?: Unit

        /**
         * Runs an AI action, which sends the document to AI Office; refused with a message while
         * on-device only is on. Premium actions reach this only through [runPremiumAction].
         */
        @JvmStatic
        fun runAiAction(sheet: SmartActionsBottomSheet, actionId: SmartActionId): Any {
            if (sheet.localOnly) {
                sheet.renderError(sheet.copy("On-device only is on: turn it off to send the document to AI.",
                    "Đang bật chỉ xử lý trên thiết bị: hãy tắt để gửi tài liệu tới AI."), true)
                return Unit
            }
            return sheet.launchRun(actionId) ?: Unit
        }

        /**
         * The line the detail shows above Run: what [actionId] will do with this document, in the
         * sheet's words, e.g. "Translates “Report.docx” (the whole document) from English into
         * French." Its parts are read through [SheetStateSupplier].
         */
        @JvmStatic
        fun buildActionPrompt(sheet: SmartActionsBottomSheet, actionId: SmartActionId): String {
            fun read(kind: Int) = SheetStateSupplier(sheet, kind).invoke()?.toString().orEmpty()
            val name = read(5)
            val range = read(15)
            return when {
                actionId == SmartActionId.TRANSLATE -> sheet.copy(
                    "Translates “$name” ($range) from ${read(3).ifBlank { "its language" }} into ${read(6)}.",
                    "Dịch “$name” ($range) từ ${read(3).ifBlank { "ngôn ngữ gốc" }} sang ${read(6)}.")
                actionId == SmartActionId.OUTLINE -> sheet.copy("Inserts this outline into “$name”:\n", "Chèn dàn ý này vào “$name”:\n") + read(12)
                SmartAiPolicy.isAllowed(actionId) -> sheet.copy(
                    "Sends the text of “$name” ($range) to AI Office; the answer is in ${read(6)}.",
                    "Gửi nội dung “$name” ($range) tới AI Office; kết quả bằng ${read(6)}.")
                else -> sheet.copy("Makes a new file from “$name” on this device; the open document is not changed.",
                    "Tạo tệp mới từ “$name” trên thiết bị; tài liệu đang mở không bị thay đổi.")
            }
        }

        /**
         * The Run button of a premium AI action: a premium user gets it at once; anyone else gets
         * the AI unlock prompt ([AiPremiumPrompt]), whose free use or rewarded ad runs it
         * ([runActionAfterDialog]) and whose premium button leads to the premium screen
         * ([runAfterPremiumCheck]). Nothing runs unpaid from here.
         */
        @JvmStatic
        fun runPremiumAction(sheet: SmartActionsBottomSheet, actionId: SmartActionId): Any {
            val activity = sheet.activity ?: return Unit
            val feature = AiPremiumActionPolicy.feature(actionId) ?: return runAiAction(sheet, actionId)
            val access = AiPremiumAccessRegistry.current()
            if (access.isPremium(activity)) return runAiAction(sheet, actionId)
            val prompt = AiPremiumPrompt.show(
                activity,
                feature,
                PremiumCallbackDispatcher(activity, sheet, actionId, sheet.requireDialog()),
                PremiumCallbackDispatcher(access, activity, sheet, actionId),
            )
            prompt.setOnDismissListener(SheetDismissListener(sheet, prompt, 0))
            sheet.unlockPrompt = prompt
            return prompt
        }

        /**
         * Access granted through the unlock prompt: [actionId] runs in the sheet, provided the
         * sheet's own [dialog] is still open.
         */
        @JvmStatic
        fun runActionAfterDialog(activity: FragmentActivity, sheet: SmartActionsBottomSheet, actionId: SmartActionId, dialog: Dialog) {
            if (!dialog.isShowing || !sheet.canUpdateAiUi || activity.isFinishing) return
            runAiAction(sheet, actionId)
        }

        /**
         * The unlock prompt's premium button: a user [access] says is premium by now gets
         * [actionId]; anyone else is taken to the premium screen and nothing runs.
         */
        @JvmStatic
        fun runAfterPremiumCheck(access: AiPremiumAccessController, activity: FragmentActivity, sheet: SmartActionsBottomSheet, actionId: SmartActionId) {
            if (access.isPremium(activity)) {
                if (sheet.canUpdateAiUi) runAiAction(sheet, actionId)
                return
            }
            access.premiumIntent(activity)?.let { activity.startActivity(it) }
        }

        /**
         * Makes [language] the translation's target and shows the translation's detail with it;
         * returns the options the next run uses.
         */
        @JvmStatic
        fun translateTo(sheet: SmartActionsBottomSheet, language: TranslationLanguage): SmartActionConfig {
            sheet.config = sheet.config.copy(language = language.englishName)
            if (sheet.canUpdateAiUi) sheet.renderDetail(SmartActionId.TRANSLATE)
            return sheet.config
        }

        /** [definition]'s description, with the target language for the translation. */
        @JvmStatic
        fun describeAction(definition: SmartActionDefinition, sheet: SmartActionsBottomSheet): String {
            val description = definition.description.resolve()
            if (definition.id != SmartActionId.TRANSLATE) return description
            return description + " " + sheet.copy("Into: ${sheet.config.language}.", "Sang: ${sheet.config.language}.")
        }

        /** The catalog's language for [code] with its English and Vietnamese names, or null. */
        @JvmStatic
        fun languageForCode(sheet: SmartActionsBottomSheet, code: String): TranslationLanguage? {
            val language = AiOfficeLanguageCatalog.languageForCode(code) ?: return null
            return TranslationLanguage(
                language.code,
                language.translateName,
                AiOfficeLanguageCatalog.displayName(language, Locale("vi")),
            )
        }

        // The sheet's readers: each reads one piece of the sheet's state afresh (SheetStateSupplier).

        /** The document's text as the editor sampled it, cut to [PROMPT_SAMPLE] characters. */
        @JvmStatic
        fun readDocumentText(sheet: SmartActionsBottomSheet): String = readFullDocumentText(sheet).take(PROMPT_SAMPLE)

        /** The part of the ask field the user selected, "" when nothing is. */
        @JvmStatic
        fun readSelectedText(sheet: SmartActionsBottomSheet): String {
            val input = sheet.promptInput
            val text = input.text?.toString().orEmpty()
            val start = minOf(input.selectionStart, input.selectionEnd).coerceIn(0, text.length)
            val end = maxOf(input.selectionStart, input.selectionEnd).coerceIn(0, text.length)
            return text.substring(start, end)
        }

        @JvmStatic
        fun readDocumentTitle(sheet: SmartActionsBottomSheet): String = sheet.documentContext?.title.orEmpty()

        /** The language translated from: the one set for the run, else the one detected in the document. */
        @JvmStatic
        fun readSourceLanguage(sheet: SmartActionsBottomSheet): String =
            sheet.config.sourceLanguage.ifBlank { readDocumentLanguage(sheet) }

        /** The detected language of the document by its English name (e.g. "en" gives "English"), "" if none. */
        @JvmStatic
        fun readDocumentLanguage(sheet: SmartActionsBottomSheet): String {
            val code = sheet.documentContext?.detectedLanguage.orEmpty()
            if (code.isBlank()) return ""
            return AiOfficeLanguageCatalog.languageForCode(code)?.translateName ?: code
        }

        /** The document's file name: its title with its extension, e.g. "Report.docx". */
        @JvmStatic
        fun readDocumentName(sheet: SmartActionsBottomSheet): String {
            val current = sheet.documentContext ?: return ""
            val extension = current.normalizedExtension
            return if (extension.isEmpty() || current.title.endsWith(".$extension", true)) current.title else "${current.title}.$extension"
        }

        @JvmStatic
        fun readTargetLanguage(sheet: SmartActionsBottomSheet): String = sheet.config.language

        /** The first paragraph of the document's text, where the editor's sample starts. */
        @JvmStatic
        fun readCurrentParagraph(sheet: SmartActionsBottomSheet): String =
            readFullDocumentText(sheet).split('\n').firstOrNull { it.isNotBlank() }?.trim().orEmpty()

        /** The last result as an email body: the action, its summary and its details, "" before any. */
        @JvmStatic
        fun readEmailSummary(sheet: SmartActionsBottomSheet): String {
            val output = sheet.lastOutput ?: return ""
            return buildString {
                appendLine(SmartActionRegistry[output.actionId].title.resolve() + ": " + output.displayName)
                if (output.resultSummary.isNotBlank()) appendLine(output.resultSummary)
                output.resultDetails.forEach { appendLine("• $it") }
            }.trimEnd()
        }

        /** What the ask field holds: the user's own words about what to do. */
        @JvmStatic
        fun readCustomInstruction(sheet: SmartActionsBottomSheet): String = readPromptText(sheet, sheet.promptInput)

        @JvmStatic
        fun readFullDocumentText(sheet: SmartActionsBottomSheet): String = sheet.documentContext?.textSample.orEmpty()

        /** The spelling issues of the last result (empty before one or for other actions). */
        @JvmStatic
        fun readSpellingIssues(sheet: SmartActionsBottomSheet): List<SmartSpellingIssue> =
            sheet.lastOutput?.spellingIssues.orEmpty()

        /** The outline built on the device from the document's headings, one indented line each. */
        @JvmStatic
        fun readOutlineText(sheet: SmartActionsBottomSheet): String {
            val current = sheet.documentContext ?: return ""
            return LocalOutlineBuilder.build(current).items.joinToString("\n") { "  ".repeat(it.level) + it.text }
        }

        /** [readEmailSummary] quoted for a reply, each line after "> ". */
        @JvmStatic
        fun readEmailReplySummary(sheet: SmartActionsBottomSheet): String =
            readEmailSummary(sheet).lines().filter { it.isNotEmpty() }.joinToString("\n") { "> $it" }

        /** The text on the clipboard, "" when it holds none. */
        @JvmStatic
        fun readClipboardText(sheet: SmartActionsBottomSheet): String {
            val clipboard = sheet.requireContext().getSystemService(ClipboardManager::class.java) ?: return ""
            val clip = clipboard.primaryClip ?: return ""
            if (clip.itemCount == 0) return ""
            return clip.getItemAt(0).coerceToText(sheet.requireContext())?.toString().orEmpty()
        }

        /** The pages a run sends, e.g. "pages 3–7", or "the whole document". */
        @JvmStatic
        fun readPageRangeLabel(sheet: SmartActionsBottomSheet): String {
            val range = sheet.config.pageRange ?: return sheet.copy("the whole document", "toàn bộ tài liệu")
            val unit = DocumentPageTextExtractor.unitName(sheet.documentContext?.family ?: SmartDocumentFamily.WRITER)
            return "${unit}s ${range.fromPage}–${range.toPage}"
        }

        /**
         * The ask field's search key: the action whose title and description share the most words
         * with the text typed opens in detail; an empty field shows the list again. False before
         * the document is read, so the key then does its default.
         */
        @JvmStatic
        fun submitPrompt(sheet: SmartActionsBottomSheet, input: TextInputEditText): Boolean {
            val current = sheet.documentContext ?: return false
            val words = readPromptText(sheet, input).lowercase().split(Regex("\\s+")).filter { it.length >= 2 }
            if (words.isEmpty()) {
                sheet.renderList(current)
                return true
            }
            val best = SmartActionRegistry.supported(current).map { definition ->
                val text = listOf(definition.title, definition.description).joinToString(" ") { "${it.en} ${it.vi}" }.lowercase()
                definition to words.count { it in text }
            }.filter { it.second > 0 }.maxByOrNull { it.second }?.first
            if (best == null) {
                sheet.renderError(sheet.copy("No action matches “${readPromptText(sheet, input)}”.", "Không có hành động phù hợp với “${readPromptText(sheet, input)}”."), true)
            } else {
                sheet.renderDetail(best.id)
            }
            return true
        }

        @JvmStatic
        fun readPromptText(sheet: SmartActionsBottomSheet, input: TextInputEditText): String = input.text?.toString()?.trim().orEmpty()

        /**
         * Back to the list: the ask field is emptied, and gets the cursor again when it held a
         * search; returns whether it did.
         */
        @JvmStatic
        fun clearPrompt(sheet: SmartActionsBottomSheet, input: TextInputEditText): Boolean {
            val searched = readPromptText(sheet, input).isNotEmpty()
            input.setText("")
            refreshActions(sheet)
            if (searched) sheet.content.post(SheetActionRunnable(sheet, 2))
            return searched
        }

        /** Longest document text a reader hands on as "the document's text". */
        private const val PROMPT_SAMPLE = 4_000

        // The sheet's callbacks, named so the merged listener classes (SheetClickHandler,
        // SheetOutputSupplier, SheetRunnable, SmartActionsSummaryMapper, SheetStatusRunnable) run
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
