/*
 * Converts one office document, passed as a URI argument, to PDF, then lets the user share, save,
 * open or leave the result. The view model owns all conversion state. The fragment starts it with
 * the source URI, collects its state while started and redraws the screen from each state in
 * render, which picks a panel per status and, when ready, the sheet or slide options. Input flows
 * the other way: the listeners wired in onViewCreated call static companion handlers, which call
 * the view model or a fragment helper. Saving, sharing and opening all read resultPath from the
 * view model's current state and stop when it is null.
 */
package com.sysafen.ezteditor.feature.convert

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.content.DialogInterface
import android.widget.CompoundButton
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.switchmaterial.SwitchMaterial
import com.sysafen.ezteditor.core.common.DocKind
import com.sysafen.ezteditor.core.common.DocumentAnalytics
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge
import com.sysafen.ezteditor.core.common.SafDocumentNamePolicy
import com.sysafen.ezteditor.core.engine.OfficePdfJobStage
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OfficeToPdfFragment : Fragment() {
    /**
     * Scoped to the fragment, so it keeps conversion state while the view is torn down and
     * rebuilt, for example on rotation.
     */
    private val viewModel: OfficeToPdfViewModel by viewModels()
    /**
     * Assigned in onViewCreated before any button listener is attached, and the start and retry
     * handlers are the only readers.
     */
    private lateinit var sourceUri: Uri
    /**
     * Last status reported to analytics. render gets the same status many times, on each option
     * change and again whenever collection restarts, so this lets each change be reported once. It
     * lives only in this instance, so a new fragment starts from null.
     */
    private var lastTrackedStatus: OfficePdfStatus? = null

    /**
     * Registered while the fragment is being constructed, as the Activity Result API requires it
     * to be before the fragment is created. A null URI means the picker was left without a choice,
     * and nothing happens.
     */
    private val savePdf = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf"),
    ) { if (it != null) saveResult(it) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.office_to_pdf_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // newInstance stores the URI as a string. If it is missing, the screen closes and none of
        // the wiring below runs, so no handler can read the unset sourceUri.
        val uri = requireArguments().getString(ARG_URI)?.let(Uri::parse)
        if (uri == null) {
            navigator()?.closeOfficeToPdf()
            return
        }
        sourceUri = uri
        // Each click is routed to a companion handler that receives this fragment explicitly.
        view.findViewById<View>(R.id.office_pdf_btn_back).setOnClickListener { onBackClick(this, it) }
        view.findViewById<View>(R.id.office_pdf_btn_cancel).setOnClickListener { onCancelClick(this, it) }
        view.findViewById<View>(R.id.office_pdf_btn_start).setOnClickListener { onStartClick(this, it) }
        view.findViewById<View>(R.id.office_pdf_btn_share).setOnClickListener { onShareClick(this, it) }
        view.findViewById<View>(R.id.office_pdf_btn_save).setOnClickListener { onSaveClick(this, it) }
        view.findViewById<View>(R.id.office_pdf_btn_open).setOnClickListener { onOpenClick(this, it) }
        view.findViewById<View>(R.id.office_pdf_btn_retry).setOnClickListener { onRetryClick(this, it) }
        view.findViewById<View>(R.id.office_pdf_btn_done).setOnClickListener { onDoneClick(this, it) }
        view.findViewById<View>(R.id.office_pdf_btn_close).setOnClickListener { onCloseClick(this, it) }
        view.findViewById<View>(R.id.office_pdf_sheet_select_all).setOnClickListener { toggleAllSheets(this, it) }
        view.findViewById<View>(R.id.office_pdf_slide_select_all).setOnClickListener { toggleAllSlides(this, it) }
        // renderOptions writes isChecked from state on every render. CompoundButton calls this
        // listener only when the value actually changes, so echoing the state back does not call
        // the view model again.
        view.findViewById<SwitchMaterial>(R.id.office_pdf_include_hidden)
            .setOnCheckedChangeListener { button, checked -> onIncludeHiddenChanged(this, button, checked) }
        view.findViewById<SwitchMaterial>(R.id.office_pdf_use_print_areas)
            .setOnCheckedChangeListener { button, checked -> onUsePrintAreasChanged(this, button, checked) }
        view.findViewById<SwitchMaterial>(R.id.office_pdf_include_notes)
            .setOnCheckedChangeListener { button, checked -> onIncludeNotesChanged(this, button, checked) }
        // Collection belongs to the view's lifecycle scope and runs only while STARTED. It stops
        // when the fragment stops and collects again on restart, which is why trackStatus ignores
        // repeated statuses.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
        // Runs on every view creation with the same view model. Its results reach the screen only
        // through the state collected above.
        viewModel.start(uri)
    }

    private fun render(state: OfficePdfState) {
        // Runs before the view check, so a status change is reported even when the view is already
        // gone.
        trackStatus(state)
        val view = view ?: return
        view.findViewById<TextView>(R.id.office_pdf_file_name).text = state.fileName
        view.findViewById<TextView>(R.id.office_pdf_file_badge).apply {
            text = badgeLabel(state.sourceKind, state.fileName)
            setTextColor(formatColor(state.sourceKind))
        }
        // Kind name and size are joined by " · ", and each is dropped when unknown. A DOCX of 2048
        // bytes shows the kind plus the KB text, and a size of 0 drops the size part. With neither
        // kind nor size, the supported-formats text is shown.
        view.findViewById<TextView>(R.id.office_pdf_file_meta).text = listOfNotNull(
            state.sourceKind?.name,
            state.fileSizeBytes.takeIf { it > 0L }?.let(::formatSize),
        ).joinToString(" · ").ifEmpty { getString(R.string.office_pdf_supported) }

        // Each status named below shows exactly one panel, and ERROR and CANCELLED share the error
        // panel. Any other status hides all five.
        view.findViewById<View>(R.id.office_pdf_analyzing_panel).visibility =
            visibleIf(state.status == OfficePdfStatus.ANALYZING)
        view.findViewById<View>(R.id.office_pdf_options_panel).visibility =
            visibleIf(state.status == OfficePdfStatus.READY)
        view.findViewById<View>(R.id.office_pdf_progress_panel).visibility =
            visibleIf(state.status == OfficePdfStatus.RUNNING)
        view.findViewById<View>(R.id.office_pdf_result_panel).visibility =
            visibleIf(state.status == OfficePdfStatus.DONE)
        view.findViewById<View>(R.id.office_pdf_error_panel).visibility =
            visibleIf(state.status == OfficePdfStatus.ERROR || state.status == OfficePdfStatus.CANCELLED)
        renderStepper(view, state.status)

        // Options and progress are rebuilt only in their own status, so a hidden panel keeps
        // whatever it last showed.
        if (state.status == OfficePdfStatus.READY) renderOptions(view, state)
        if (state.status == OfficePdfStatus.RUNNING) renderProgress(view, state)
        if (state.status == OfficePdfStatus.DONE) {
            view.findViewById<TextView>(R.id.office_pdf_result_msg).text =
                getString(R.string.office_pdf_done, state.resultName.orEmpty())
        }
        // CANCELLED shows a fixed message. ERROR inserts the view model's error text, or an empty
        // string when that is null.
        if (state.status == OfficePdfStatus.ERROR || state.status == OfficePdfStatus.CANCELLED) {
            view.findViewById<TextView>(R.id.office_pdf_error_msg).text =
                if (state.status == OfficePdfStatus.CANCELLED) {
                    getString(R.string.office_pdf_cancelled)
                } else {
                    getString(R.string.office_pdf_error, state.error.orEmpty())
                }
        }
    }

    private fun renderOptions(view: View, state: OfficePdfState) {
        // Family text for the detected line: sheets give total and hidden counts, slides give
        // their count, and an unknown family adds nothing.
        val family = when (state.family) {
            OfficeInputFamily.WRITER -> getString(R.string.office_pdf_family_writer)
            OfficeInputFamily.SHEETS -> getString(
                R.string.office_pdf_family_sheets,
                state.sheets.size,
                state.sheets.count { it.hidden },
            )
            OfficeInputFamily.SLIDES -> getString(R.string.office_pdf_family_slides, state.slides.size)
            null -> ""
        }
        view.findViewById<TextView>(R.id.office_pdf_detected).text = getString(
            R.string.office_pdf_detected_format,
            state.sourceKind?.name ?: "—",
            family,
        )
        // Only the option group matching the family is shown. With a null family all three stay
        // hidden.
        view.findViewById<View>(R.id.office_pdf_writer_options).visibility =
            visibleIf(state.family == OfficeInputFamily.WRITER)
        view.findViewById<View>(R.id.office_pdf_sheet_options).visibility =
            visibleIf(state.family == OfficeInputFamily.SHEETS)
        view.findViewById<View>(R.id.office_pdf_slide_options).visibility =
            visibleIf(state.family == OfficeInputFamily.SLIDES)

        if (state.family == OfficeInputFamily.SHEETS) {
            // Pickable sheets are the visible ones, plus the hidden ones while hidden sheets are
            // included. The button reads "clear all" only when this list is non-empty and fully
            // selected, so when every sheet is hidden and excluded it reads "select all".
            val availableSheets = state.sheets.filter { !it.hidden || state.includeHiddenSheets }
            val allAvailableSelected = availableSheets.isNotEmpty() && availableSheets.all { it.selected }
            view.findViewById<TextView>(R.id.office_pdf_sheet_select_all).setText(
                if (allAvailableSelected) R.string.office_pdf_clear_all else R.string.office_pdf_select_all,
            )
            view.findViewById<TextView>(R.id.office_pdf_sheet_summary).text =
                getString(R.string.office_pdf_sheet_selected, state.selectedSheetCount, state.sheets.size)
            // Both switches are set from state and recolored on each render, and the listener rule
            // in onViewCreated keeps this from looping.
            view.findViewById<SwitchMaterial>(R.id.office_pdf_include_hidden).also {
                it.isChecked = state.includeHiddenSheets
                tintSwitch(it)
            }
            view.findViewById<SwitchMaterial>(R.id.office_pdf_use_print_areas).also {
                it.isChecked = state.usePrintAreas
                tintSwitch(it)
            }
            val sheetList = view.findViewById<LinearLayout>(R.id.office_pdf_sheet_list)
            renderSheetPreview(sheetList, state)
        }
        if (state.family == OfficeInputFamily.SLIDES) {
            val allSlidesSelected = state.slides.isNotEmpty() && state.slides.all { it.selected }
            view.findViewById<TextView>(R.id.office_pdf_slide_select_all).setText(
                if (allSlidesSelected) R.string.office_pdf_clear_all else R.string.office_pdf_select_all,
            )
            view.findViewById<TextView>(R.id.office_pdf_slide_summary).text =
                getString(R.string.office_pdf_slide_selected, state.selectedSlideCount, state.slides.size)
            view.findViewById<SwitchMaterial>(R.id.office_pdf_include_notes).also {
                it.isChecked = state.includeNotes
                tintSwitch(it)
            }
            val slideList = view.findViewById<LinearLayout>(R.id.office_pdf_slide_list)
            renderSlidePreview(slideList, state)
        }
        // canConvert comes from the view model. It shows the selection error, and it also gates
        // the start button, which is dimmed to 58% opacity while disabled.
        view.findViewById<View>(R.id.office_pdf_selection_error).visibility =
            visibleIf(!state.canConvert)
        view.findViewById<TextView>(R.id.office_pdf_btn_start).apply {
            isEnabled = state.canConvert
            alpha = if (state.canConvert) 1f else 0.58f
        }
    }

    private fun renderProgress(view: View, state: OfficePdfState) {
        // The when is used as a value, so it must be exhaustive, and these four branches cover
        // every OfficePdfJobStage.
        view.findViewById<TextView>(R.id.office_pdf_progress_msg).setText(
            when (state.stage) {
                OfficePdfJobStage.STAGING -> R.string.office_pdf_staging
                OfficePdfJobStage.QUEUED -> R.string.office_pdf_queued
                OfficePdfJobStage.CONVERTING -> R.string.office_pdf_converting
                OfficePdfJobStage.WRITING -> R.string.office_pdf_writing
            },
        )
    }

    private fun renderSheetPreview(container: LinearLayout, state: OfficePdfState) {
        // The list is rebuilt from nothing on every render, so no row keeps a stale selected or
        // enabled state.
        container.removeAllViews()
        // At most 6 rows are shown inline. Their visibility text comes from the raw visibility
        // string, compared in lower case, so "veryHidden" gets its own label and any unknown value
        // reads as visible.
        state.sheets.take(MAX_INLINE_CHOICES).forEach { sheet ->
            val visibility = when (sheet.visibility.lowercase()) {
                "hidden" -> getString(R.string.office_pdf_sheet_hidden)
                "veryhidden" -> getString(R.string.office_pdf_sheet_very_hidden)
                else -> getString(R.string.office_pdf_sheet_visible)
            }
            // A row is enabled by the same rule that defines the pickable sheets in renderOptions.
            container.addView(
                choiceBox(
                    title = sheet.name,
                    subtitle = getString(R.string.office_pdf_sheet_detail, sheet.rows, sheet.columns, visibility),
                    checked = sheet.selected,
                    enabled = !sheet.hidden || state.includeHiddenSheets,
                    onChecked = { viewModel.setSheetSelected(sheet.index, it) },
                ),
            )
        }
        // With 9 sheets, this shows 6 rows plus a button for the other 3 that opens the full
        // chooser. With 1 to 6 sheets, tapping the list area opens the chooser instead, and an
        // empty list gets neither.
        if (state.sheets.size > MAX_INLINE_CHOICES) {
            container.addView(moreButton(state.sheets.size - MAX_INLINE_CHOICES, ::showSheetChooser))
        } else if (state.sheets.isNotEmpty()) {
            container.setOnClickListener { showSheetChooser() }
        }
    }

    private fun renderSlidePreview(container: LinearLayout, state: OfficePdfState) {
        container.removeAllViews()
        // Slide rows are always enabled and titled by their zero-based index plus one, so index 0
        // shows as slide 1.
        state.slides.take(MAX_INLINE_CHOICES).forEach { slide ->
            container.addView(
                choiceBox(
                    title = getString(R.string.office_pdf_slide_name, slide.index + 1),
                    subtitle = null,
                    checked = slide.selected,
                    enabled = true,
                    onChecked = { viewModel.setSlideSelected(slide.index, it) },
                ),
            )
        }
        if (state.slides.size > MAX_INLINE_CHOICES) {
            container.addView(moreButton(state.slides.size - MAX_INLINE_CHOICES, ::showSlideChooser))
        } else if (state.slides.isNotEmpty()) {
            container.setOnClickListener { showSlideChooser() }
        }
    }

    /**
     * Builds one selectable row. The change listener is attached last, after isChecked is set, so
     * building a row for a selected item does not send a selection back to the view model.
     */
    private fun choiceBox(
        title: String,
        subtitle: String?,
        checked: Boolean,
        enabled: Boolean,
        onChecked: (Boolean) -> Unit,
    ): CheckBox = CheckBox(requireContext()).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = dp(4) }
        minHeight = dp(48)
        background = ContextCompat.getDrawable(context, R.drawable.office_pdf_bg_option)
        setPadding(dp(8), dp(6), dp(9), dp(6))
        // The subtitle goes on a second line only when it has visible text.
        text = if (subtitle.isNullOrBlank()) title else "$title\n$subtitle"
        // Disabled rows use the faint text color, and checkTint gives their box the faint color
        // too.
        setTextColor(color(if (enabled) R.color.office_pdf_ink_2 else R.color.office_pdf_faint))
        textSize = 11.5f
        gravity = Gravity.CENTER_VERTICAL
        this.isChecked = checked
        isEnabled = enabled
        buttonTintList = checkTint()
        setOnCheckedChangeListener { _, isChecked -> onChecked(isChecked) }
    }

    /**
     * A bold row as tall as a choice row, showing how many items are not inline and running
     * onClick when tapped.
     */
    private fun moreButton(count: Int, onClick: () -> Unit): TextView =
        TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(48),
            ).apply { topMargin = dp(4) }
            background = ContextCompat.getDrawable(context, R.drawable.office_pdf_bg_option)
            gravity = Gravity.CENTER
            text = getString(R.string.office_pdf_more_choices, count)
            setTextColor(color(R.color.office_pdf_brand))
            textSize = 11f
            setTypeface(typeface, Typeface.BOLD)
            isClickable = true
            isFocusable = true
            setOnClickListener { onClick() }
        }

    private fun showSheetChooser() {
        // Works on a snapshot of the state. The initial ticks and the state handed to each tick
        // callback are fixed when the dialog opens, so later changes, such as toggling hidden
        // sheets, do not reach an open dialog.
        val state = viewModel.state.value
        if (state.sheets.isEmpty()) return
        val labels = state.sheets.map { sheet ->
            val visibility = if (sheet.hidden) {
                getString(R.string.office_pdf_sheet_hidden)
            } else {
                getString(R.string.office_pdf_sheet_visible)
            }
            getString(
                R.string.office_pdf_sheet_chooser_item,
                sheet.name,
                visibility,
                sheet.rows,
                sheet.columns,
            )
        }.toTypedArray()
        // Item positions equal positions in state.sheets, which onSheetChosen uses to map which
        // back to a sheet. The close button has no listener and only dismisses the dialog.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.office_pdf_sheets_title)
            .setMultiChoiceItems(
                labels,
                state.sheets.map { it.selected }.toBooleanArray(),
            ) { dialog, which, checked -> onSheetChosen(state, this, dialog, which, checked) }
            .setPositiveButton(R.string.convert_close, null)
            .show()
    }

    private fun showSlideChooser() {
        // As with sheets, item positions match state.slides, and the dialog's callbacks keep this
        // snapshot.
        val state = viewModel.state.value
        if (state.slides.isEmpty()) return
        val labels = state.slides.map { slide ->
            getString(R.string.office_pdf_slide_name, slide.index + 1)
        }.toTypedArray()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.office_pdf_slides_title)
            .setMultiChoiceItems(
                labels,
                state.slides.map { it.selected }.toBooleanArray(),
            ) { dialog, which, checked -> onSlideChosen(state, this, dialog, which, checked) }
            .setPositiveButton(R.string.convert_close, null)
            .show()
    }

    private fun renderStepper(root: View, status: OfficePdfStatus) {
        // Only steps 2 and 3 are restyled here, and step 1 keeps its layout appearance.
        val step2 = root.findViewById<TextView>(R.id.office_pdf_step_dot_2)
        val step3 = root.findViewById<TextView>(R.id.office_pdf_step_dot_3)
        val label2 = root.findViewById<TextView>(R.id.office_pdf_step_label_2)
        val label3 = root.findViewById<TextView>(R.id.office_pdf_step_label_3)
        // DONE marks both steps as finished, with a check mark and green labels.
        if (status == OfficePdfStatus.DONE) {
            step2.setBackgroundResource(R.drawable.office_pdf_bg_step_done)
            step2.text = "✓"
            step2.setTextColor(color(R.color.office_pdf_on_brand))
            label2.setTextColor(color(R.color.office_pdf_green))
            step3.setBackgroundResource(R.drawable.office_pdf_bg_step_done)
            step3.text = "✓"
            step3.setTextColor(color(R.color.office_pdf_on_brand))
            label3.setTextColor(color(R.color.office_pdf_green))
            return
        }
        // Every other status, including ERROR and CANCELLED, shows step 2 as active and step 3 as
        // idle.
        step2.setBackgroundResource(R.drawable.office_pdf_bg_step_active)
        step2.text = "2"
        step2.setTextColor(color(R.color.office_pdf_on_brand))
        label2.setTextColor(color(R.color.office_pdf_brand))
        step3.setBackgroundResource(R.drawable.office_pdf_bg_step_idle)
        step3.text = "3"
        step3.setTextColor(color(R.color.office_pdf_faint))
        label3.setTextColor(color(R.color.office_pdf_faint))
    }

    private fun saveResult(uri: Uri) {
        // Copies the finished PDF file into the document the user picked. With no result path,
        // nothing is written and no toast appears.
        val source = viewModel.state.value.resultPath ?: return
        // The application context is taken first, so the IO block does not touch the fragment.
        val appContext = requireContext().applicationContext
        viewLifecycleOwner.lifecycleScope.launch {
            // Any exception in the block, including a destination that cannot be opened, becomes a
            // non-null failure and shows the error toast.
            val failure = withContext(Dispatchers.IO) {
                runCatching {
                    // The write goes to the URI this returns, not necessarily the one the picker
                    // gave.
                    val pdfUri = SafDocumentNamePolicy.ensureExtension(
                        appContext,
                        uri,
                        "pdf",
                    )
                    // Mode "w" opens for writing. A null stream is turned into an exception so
                    // runCatching reports it like any other failure.
                    val output = appContext.contentResolver.openOutputStream(pdfUri, "w")
                        ?: error("Cannot open destination")
                    output.use {
                        File(source).inputStream().use { input -> input.copyTo(it) }
                        it.flush()
                    }
                }.exceptionOrNull()
            }
            // Runs on the main thread after the copy. The coroutine belongs to the view lifecycle,
            // so if the view is destroyed first it is cancelled and no toast appears.
            Toast.makeText(
                requireContext(),
                if (failure == null) R.string.office_pdf_saved else R.string.office_pdf_save_error,
                Toast.LENGTH_LONG,
            ).show()
        }
    }

    private fun share() {
        val path = viewModel.state.value.resultPath ?: return
        ExternalOpenAdsBridge.pendingOpenAds()
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            // The file is shared as a FileProvider content URI, and the read grant lets the
            // receiving app open it.
            putExtra(Intent.EXTRA_STREAM, fileUri(path))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, getString(R.string.office_pdf_share)))
    }

    /**
     * Hands the result to the host activity when it implements OfficeToPdfNavigator, using the
     * file's own name if the state has no result name. Any other host gets the share sheet
     * instead.
     */
    private fun openPdf() {
        val state = viewModel.state.value
        val path = state.resultPath ?: return
        val navigator = navigator()
        if (navigator != null) {
            navigator.openOfficePdf(path, state.resultName ?: File(path).name)
        } else {
            share()
        }
    }

    private fun close() = navigator()?.closeOfficeToPdf()

    /**
     * Null when the fragment is detached or the host activity does not implement the navigator,
     * and every caller then skips or falls back.
     */
    private fun navigator(): OfficeToPdfNavigator? = activity as? OfficeToPdfNavigator

    /**
     * Android uses the first state set a view matches, so the two enabled sets come first and the
     * bare not-enabled set catches every disabled box, checked or not.
     */
    private fun checkTint(): ColorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_enabled),
        ),
        intArrayOf(
            color(R.color.office_pdf_brand),
            color(R.color.office_pdf_muted),
            color(R.color.office_pdf_faint),
        ),
    )

    /**
     * The thumb is solid brand when on and faint when off. The track uses the same two colors at
     * 32% and 24% opacity.
     */
    private fun tintSwitch(view: SwitchMaterial) {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked),
        )
        view.thumbTintList = ColorStateList(
            states,
            intArrayOf(color(R.color.office_pdf_brand), color(R.color.office_pdf_faint)),
        )
        val brand = color(R.color.office_pdf_brand)
        val muted = color(R.color.office_pdf_faint)
        view.trackTintList = ColorStateList(
            states,
            intArrayOf(
                withAlpha(brand, 0.32f),
                withAlpha(muted, 0.24f),
            ),
        )
    }

    /**
     * The authority must match a FileProvider the app declares under the package name plus
     * ".fileprovider", and the path must lie under one of its configured roots. Otherwise
     * getUriForFile throws.
     */
    private fun fileUri(path: String): Uri = FileProvider.getUriForFile(
        requireContext(),
        "${requireContext().packageName}.fileprovider",
        File(path),
    )

    /**
     * Known kinds get fixed labels. Any other file shows its extension upper-cased and cut to 5
     * characters: "notes.markdown" gives "MARKD", a name without a dot gives "FILE", and a name
     * ending in a dot gives an empty badge.
     */
    private fun badgeLabel(kind: DocKind?, fileName: String): String = when (kind) {
        DocKind.DOCX -> "DOCX"
        DocKind.DOC -> "DOC"
        DocKind.TXT -> "TXT"
        DocKind.XLSX -> "XLSX"
        DocKind.XLS -> "XLS"
        DocKind.CSV -> "CSV"
        DocKind.PPTX -> "PPTX"
        DocKind.PPT -> "PPT"
        DocKind.ODT -> "ODT"
        DocKind.ODS -> "ODS"
        DocKind.ODP -> "ODP"
        DocKind.HWPX -> "HWPX"
        DocKind.HWP -> "HWP"
        else -> fileName.substringAfterLast('.', "FILE").uppercase().take(5)
    }

    /**
     * Spreadsheet, presentation, ODF and HWP kinds each get a badge color of their own. Every
     * other kind, null included, shares the default color.
     */
    private fun formatColor(kind: DocKind?): Int = when (kind) {
        DocKind.XLSX, DocKind.XLS, DocKind.CSV -> Color.rgb(16, 124, 65)
        DocKind.PPTX, DocKind.PPT -> Color.rgb(196, 62, 28)
        DocKind.ODT, DocKind.ODS, DocKind.ODP -> Color.rgb(8, 127, 140)
        DocKind.HWPX, DocKind.HWP -> Color.rgb(98, 70, 199)
        else -> Color.rgb(24, 90, 189)
    }

    /**
     * From 1 MiB up, the size is shown as a fractional megabyte value. Below that, KB are rounded
     * up with a minimum of 1: 1500 bytes gives (1500 + 1023) / 1024 = 2, and 1,048,575 bytes gives
     * 1024.
     */
    private fun formatSize(bytes: Long): String = if (bytes >= 1_048_576L) {
        getString(R.string.office_pdf_size_bytes, bytes / 1_048_576.0)
    } else {
        getString(R.string.office_pdf_size_kb, ((bytes + 1023L) / 1024L).coerceAtLeast(1L))
    }

    /**
     * Converts dp to pixels and rounds. At density 2.75, dp(6) is 16.5, which becomes 17.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()

    private fun color(id: Int): Int = ContextCompat.getColor(requireContext(), id)

    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE

    private fun trackStatus(state: OfficePdfState) {
        // A repeated status reports nothing. Only DONE, ERROR and CANCELLED send a result, and
        // other statuses only update the field.
        if (lastTrackedStatus == state.status) return
        lastTrackedStatus = state.status
        when (state.status) {
            OfficePdfStatus.DONE ->
                DocumentAnalytics.result("office_to_pdf", "convert", "success", "pdf")
            OfficePdfStatus.ERROR ->
                DocumentAnalytics.result("office_to_pdf", "convert", "failed", "pdf")
            OfficePdfStatus.CANCELLED ->
                DocumentAnalytics.result("office_to_pdf", "convert", "cancelled", "pdf")
            else -> Unit
        }
    }

    /**
     * Keeps the RGB of color and replaces its alpha with the fraction scaled to 255. For example,
     * 0.32 gives 82 and 0.24 gives 61.
     */
    private fun withAlpha(color: Int, alpha: Float): Int = Color.argb(
        (alpha * 255).roundToInt(),
        Color.red(color),
        Color.green(color),
        Color.blue(color),
    )

    companion object {
        // The screen's controls, as steps the Java listener tables (OfficeToPdfClickListener,
        // OfficeToPdfCheckedListener, OfficeToPdfChooserAction, OfficePdfChoiceListener) and the views
        // set up in onViewCreated both run.

        @JvmStatic
        fun onBackClick(fragment: OfficeToPdfFragment, view: View) = fragment.close()

        // Close and done act like back: each leaves through the navigator, and nothing happens
        // when the host is not one.
        @JvmStatic
        fun onCloseClick(fragment: OfficeToPdfFragment, view: View) = fragment.close()

        @JvmStatic
        fun onDoneClick(fragment: OfficeToPdfFragment, view: View) = fragment.close()

        // Only asks the view model to cancel. The screen changes only through the state it emits
        // next.
        @JvmStatic
        fun onCancelClick(fragment: OfficeToPdfFragment, view: View) = fragment.viewModel.cancel()

        /** Start: logged, then the conversion of the source runs. */
        @JvmStatic
        fun onStartClick(fragment: OfficeToPdfFragment, view: View) {
            DocumentAnalytics.action("office_pdf_conversion", "office_to_pdf", "start")
            // sourceUri is always assigned here, because onViewCreated sets it before attaching
            // this listener.
            fragment.viewModel.convert(fragment.sourceUri)
        }

        @JvmStatic
        fun onShareClick(fragment: OfficeToPdfFragment, view: View) = fragment.share()

        /** Save: the save picker opens with the result's name ("document.pdf" when none is known). */
        @JvmStatic
        fun onSaveClick(fragment: OfficeToPdfFragment, view: View) {
            ExternalOpenAdsBridge.pendingOpenAds()
            // The name is only a suggestion to the picker. saveResult runs the returned document
            // through SafDocumentNamePolicy.ensureExtension with "pdf" before writing.
            fragment.savePdf.launch(fragment.viewModel.state.value.resultName ?: "document.pdf")
        }

        @JvmStatic
        fun onOpenClick(fragment: OfficeToPdfFragment, view: View) = fragment.openPdf()

        /** Retry: logged, then the conversion runs again. */
        @JvmStatic
        fun onRetryClick(fragment: OfficeToPdfFragment, view: View) {
            DocumentAnalytics.action("office_pdf_conversion", "office_to_pdf", "retry")
            // Calls the view model's retry rather than convert, with the same source.
            fragment.viewModel.retry(fragment.sourceUri)
        }

        /**
         * Select-all for sheets: looks only at sheets the user may pick; clears them when all are
         * selected (an empty list counts as all selected), else selects them.
         */
        @JvmStatic
        fun toggleAllSheets(fragment: OfficeToPdfFragment, view: View) {
            val state = fragment.viewModel.state.value
            val available = state.sheets.filter { !it.hidden || state.includeHiddenSheets }
            // For example, with 3 pickable sheets of which 2 are selected, not all are selected,
            // so all 3 get selected. A second tap clears them.
            fragment.viewModel.setAllSheetsSelected(!available.all { it.selected })
        }

        /** Select-all for slides: every slide is selectable, so all are cleared only when all are selected. */
        @JvmStatic
        fun toggleAllSlides(fragment: OfficeToPdfFragment, view: View) {
            val slides = fragment.viewModel.state.value.slides
            // With 4 slides all selected, the tap clears every slide. Otherwise it selects them
            // all.
            fragment.viewModel.setAllSlidesSelected(!slides.all { it.selected })
        }

        @JvmStatic
        fun onIncludeHiddenChanged(fragment: OfficeToPdfFragment, button: CompoundButton, checked: Boolean) =
            fragment.viewModel.setIncludeHiddenSheets(checked)

        @JvmStatic
        fun onUsePrintAreasChanged(fragment: OfficeToPdfFragment, button: CompoundButton, checked: Boolean) =
            fragment.viewModel.setUsePrintAreas(checked)

        @JvmStatic
        fun onIncludeNotesChanged(fragment: OfficeToPdfFragment, button: CompoundButton, checked: Boolean) =
            fragment.viewModel.setIncludeNotes(checked)

        // Same action as openSheetChooser, but shaped as a view click handler.
        @JvmStatic
        fun onSheetPreviewClick(fragment: OfficeToPdfFragment, view: View) = fragment.showSheetChooser()

        @JvmStatic
        fun onSlidePreviewClick(fragment: OfficeToPdfFragment, view: View) = fragment.showSlideChooser()

        /** The sheet preview's tap: the sheet chooser. */
        @JvmStatic
        fun openSheetChooser(fragment: OfficeToPdfFragment) = fragment.showSheetChooser()

        /** The slide preview's tap: the slide chooser. */
        @JvmStatic
        fun openSlideChooser(fragment: OfficeToPdfFragment) = fragment.showSlideChooser()

        /**
         * A row of the sheet chooser opened on [state] was ticked or unticked. A hidden sheet can't
         * be picked while hidden sheets are left out: the dialog has already ticked the row, so it
         * is unticked by hand, the view model is never told and a toast says why.
         */
        @JvmStatic
        fun onSheetChosen(state: OfficePdfState, fragment: OfficeToPdfFragment, dialog: DialogInterface, which: Int, checked: Boolean) {
            // which is a position in the snapshot's list, matching the label order built in
            // showSheetChooser.
            val sheet = state.sheets[which]
            if (sheet.hidden && !state.includeHiddenSheets) {
                (dialog as? AlertDialog)?.listView?.setItemChecked(which, false)
                Toast.makeText(
                    fragment.requireContext(),
                    R.string.office_pdf_include_hidden_title,
                    Toast.LENGTH_SHORT,
                ).show()
                return
            }
            // The view model receives the sheet's own index rather than the row position.
            fragment.viewModel.setSheetSelected(sheet.index, checked)
        }

        /** A row of the slide chooser opened on [state] was ticked or unticked. */
        @JvmStatic
        fun onSlideChosen(state: OfficePdfState, fragment: OfficeToPdfFragment, dialog: DialogInterface, which: Int, checked: Boolean) =
            fragment.viewModel.setSlideSelected(state.slides[which].index, checked)

        /** What the save picker's launcher does with the document picked: the PDF is saved to it. */
        @JvmStatic
        fun onFilePicked(fragment: OfficeToPdfFragment, uri: Uri) {
            // Same as the savePdf callback: a non-null picked URI goes straight to saveResult.
            fragment.saveResult(uri)
        }

        // Key under which newInstance stores the source URI as a string.
        private const val ARG_URI = "uri"
        // Number of rows shown inline in each preview list. The rest are reached through the
        // "more" button.
        private const val MAX_INLINE_CHOICES = 6

        // The URI travels as a string argument so the fragment can be recreated from its
        // arguments, and onViewCreated parses it back.
        fun newInstance(uri: Uri): OfficeToPdfFragment = OfficeToPdfFragment().apply {
            arguments = Bundle().apply { putString(ARG_URI, uri.toString()) }
        }
    }
}
