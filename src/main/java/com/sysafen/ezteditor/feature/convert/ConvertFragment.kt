/*
 * Runs one PDF conversion screen: it reads the source URI and the output choices from its
 * arguments, passes them to the view model, then redraws the screen from each ConvertState it
 * collects while the view is at least started. Input flows one way. Each listener calls a static
 * companion handler, the handler only calls view-model methods, and the new state comes back
 * through render. render shows one of the ready, progress, result or error panels according to the
 * status and fills in only that panel's details. A finished result is opened, shared through a
 * FileProvider URI, or copied to a document picked through the save launcher.
 */
package com.sysafen.ezteditor.feature.convert

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textfield.TextInputLayout
import com.sysafen.ezteditor.core.common.DocumentAnalytics
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge
import com.sysafen.ezteditor.core.engine.DocxLayoutMode
import com.sysafen.ezteditor.core.engine.PdfContentMode
import com.sysafen.ezteditor.core.engine.PdfTableCellPreview
import com.sysafen.ezteditor.core.engine.PdfTablePreview
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fragment keeps little state of its own. The view model owns every conversion setting and all
 * progress. The fragment holds only the source URI, the last status it reported to analytics and
 * the signature of the last table list it built.
 */
class ConvertFragment : Fragment() {
    /**
     * viewModels() scopes the model to this fragment, so its state outlives view recreation such
     * as rotation. onViewCreated still calls initializeConfiguration and prepare each time a new
     * view is created.
     */
    internal val viewModel: ConvertViewModel by viewModels()
    /**
     * Set once in onViewCreated, before any listener is attached. The start, retry, XLSX, CSV and
     * reanalyze handlers all read it, so none of them may run before a view has been created with
     * a valid URI argument.
     */
    private lateinit var sourceUri: Uri
    /**
     * trackStatus compares against this so that each status change is reported once rather than on
     * every emission. It starts as null, so the first status collected is always checked.
     */
    private var lastTrackedStatus: ConvertStatus? = null

    /**
     * Registered in a field initializer because an activity-result launcher has to be registered
     * before the fragment is started. onSaveClick launches it, and its callback follows the same
     * rule as onConvertResult in the companion.
     */
    private val saveResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            result ->
            val uri = result.data?.data?.takeIf { result.resultCode == Activity.RESULT_OK }
            if (uri != null) copyResultTo(uri)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.convert_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the URI argument is missing, the host is asked to close and the method returns before
        // sourceUri is set. No listener or state collector is attached in that case.
        val uri = requireArguments().getString(ARG_URI)?.let(Uri::parse) ?: run {
            navigator()?.closeConvert()
            return
        }
        sourceUri = uri
        // A new view starts with an empty table list, so the next render must rebuild it.
        lastTableSignature = null
        // An unknown or absent name falls back to DOCX, because runCatching absorbs the exception
        // that valueOf throws for a name that is not an entry.
        val requestedOutput = requireArguments().getString(ARG_OUTPUT)
            ?.let { value -> runCatching { ConvertOutput.valueOf(value) }.getOrNull() }
            ?: ConvertOutput.DOCX
        // Unrecognized names are dropped one at a time. If the whole argument is absent, the set
        // stays null and is passed to the view model as null.
        val allowedOutputs = requireArguments().getStringArrayList(ARG_ALLOWED_OUTPUTS)
            ?.mapNotNull { value -> runCatching { ConvertOutput.valueOf(value) }.getOrNull() }
            ?.toSet()
        // These two calls run in this order on every view creation. The check that follows reads
        // state.value directly afterward, so it sees whatever state they leave behind.
        viewModel.initializeConfiguration(requestedOutput, allowedOutputs)
        viewModel.prepare(uri)
        // Table analysis starts here only when the current output uses the sheet pipeline.
        // Otherwise the XLSX and CSV click handlers start it later, when one of those outputs is
        // chosen.
        if (viewModel.state.value.output.usesSheetPipeline) {
            viewModel.analyzeTables(uri)
        }

        // Every control is routed through a static companion handler that receives this fragment.
        // Listeners set here and any other caller holding the fragment therefore share one
        // implementation per action.
        view.findViewById<View>(R.id.convert_btn_back).setOnClickListener { onBackClick(this, it) }
        view.findViewById<View>(R.id.convert_btn_remove).setOnClickListener { onRemoveClick(this, it) }
        view.findViewById<View>(R.id.convert_mode_reflow).setOnClickListener { onReflowModeClick(this, it) }
        view.findViewById<View>(R.id.convert_mode_fixed).setOnClickListener { onFixedLayoutClick(this, it) }
        view.findViewById<View>(R.id.convert_output_docx).setOnClickListener { onDocxOutputClick(this, it) }
        view.findViewById<View>(R.id.convert_output_hwpx).setOnClickListener { onHwpxOutputClick(this, it) }
        view.findViewById<View>(R.id.convert_output_odt).setOnClickListener { onOdtOutputClick(this, it) }
        view.findViewById<View>(R.id.convert_output_xlsx).setOnClickListener { onXlsxOutputClick(this, it) }
        view.findViewById<View>(R.id.convert_output_csv).setOnClickListener { onCsvOutputClick(this, it) }
        view.findViewById<View>(R.id.convert_output_pptx).setOnClickListener { onPptxOutputClick(this, it) }
        view.findViewById<View>(R.id.convert_output_pdf).setOnClickListener { onSearchablePdfClick(this, it) }
        view.findViewById<View>(R.id.convert_slide_editable).setOnClickListener { onSlideEditableClick(this, it) }
        view.findViewById<View>(R.id.convert_slide_image).setOnClickListener { onSlidePageImageClick(this, it) }
        view.findViewById<View>(R.id.convert_table_retry).setOnClickListener { onReanalyzeTablesClick(this, it) }
        view.findViewById<View>(R.id.convert_table_select_all).setOnClickListener { onSelectAllTablesClick(this, it) }
        view.findViewById<View>(R.id.convert_table_select_none).setOnClickListener { onDeselectAllTablesClick(this, it) }
        // A CompoundButton reports programmatic changes as well. When renderOptions sets isChecked
        // to a different value, this listener passes that value, already read from the state, back
        // to the view model.
        view.findViewById<MaterialSwitch>(R.id.convert_ocr_switch)
            .setOnCheckedChangeListener { button, checked -> onOcrEnabledChanged(this, button, checked) }
        val ocrLanguageGroup =
            view.findViewById<MaterialButtonToggleGroup>(R.id.convert_ocr_language_group)
        // MaterialButtonToggleGroup calls this listener once for the button being unchecked and
        // once for the one being checked. That includes check() calls made from renderOptions, so
        // the handler ignores the unchecked half.
        ocrLanguageGroup.addOnButtonCheckedListener { group, checkedId, checked ->
            onOcrLanguageChanged(this, group, checkedId, checked)
        }
        // The raw text of each edit goes to the view model. Parsing and validation happen there,
        // and the resulting PageRangeError comes back through render as an error on the end field.
        view.findViewById<TextView>(R.id.convert_range_start_input)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    value: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    value: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) = Unit

                // A null Editable is sent as an empty string, so the view model never receives
                // null here.
                override fun afterTextChanged(value: Editable?) {
                    viewModel.setRangeStart(value?.toString().orEmpty())
                }
            })
        view.findViewById<TextView>(R.id.convert_range_end_input)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    value: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    value: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) = Unit

                // Mirrors the start field's watcher. renderOptions writes text back only when it
                // differs, which stops this watcher from echoing every render.
                override fun afterTextChanged(value: Editable?) {
                    viewModel.setRangeEnd(value?.toString().orEmpty())
                }
            })
        val contentModeGroup =
            view.findViewById<MaterialButtonToggleGroup>(R.id.convert_content_mode_group)
        // Same two-call pattern as the OCR language group. renderOptions checks a button here on
        // every ready render, which makes this listener fire again whenever the checked id
        // changes.
        contentModeGroup.addOnButtonCheckedListener { group, checkedId, checked ->
            onContentModeChanged(this, group, checkedId, checked)
        }
        view.findViewById<MaterialSwitch>(R.id.convert_keep_header_footer)
            .setOnCheckedChangeListener { button, checked -> onKeepHeaderFooterChanged(this, button, checked) }
        view.findViewById<MaterialSwitch>(R.id.convert_keep_tables)
            .setOnCheckedChangeListener { button, checked -> onKeepTablesChanged(this, button, checked) }

        // Only one of the ready, progress, result and error panels is visible at a time, and each
        // holds its own subset of these buttons. Clicks are therefore bounded by the panel that
        // render shows.
        view.findViewById<View>(R.id.convert_btn_start).setOnClickListener { onStartClick(this, it) }
        view.findViewById<View>(R.id.convert_btn_retry).setOnClickListener { onRetryClick(this, it) }
        view.findViewById<View>(R.id.convert_btn_cancel).setOnClickListener { onCancelClick(this, it) }
        view.findViewById<View>(R.id.convert_btn_share).setOnClickListener { onShareClick(this, it) }
        view.findViewById<View>(R.id.convert_btn_save).setOnClickListener { onSaveClick(this, it) }
        view.findViewById<View>(R.id.convert_btn_open).setOnClickListener { onOpenResultClick(this, it) }
        view.findViewById<View>(R.id.convert_btn_done).setOnClickListener { onDoneClick(this, it) }
        view.findViewById<View>(R.id.convert_btn_close).setOnClickListener { onCloseClick(this, it) }

        // repeatOnLifecycle(STARTED) stops collecting when the view stops and collects again when
        // it restarts, so render only runs on a started view. The scope belongs to the view's
        // lifecycle, so collection ends when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state -> render(state) }
            }
        }
    }

    /**
     * Tracking runs before the null-view check, so analytics sees every status change even without
     * a view. Every panel is set to visible or gone first. Then only the visible panel's details
     * are filled, while the header, stepper and output cards are filled for every status.
     */
    internal fun render(state: ConvertState) {
        trackStatus(state)
        val root = view ?: return
        root.findViewById<TextView>(R.id.convert_file_name).text = state.fileName
        root.findViewById<TextView>(R.id.convert_file_meta).text = getString(
            R.string.convert_file_meta,
            state.sourceSize?.let(::formatBytes) ?: getString(R.string.convert_size_unknown)
        )

        val ready = state.status == ConvertStatus.READY
        val running = state.status == ConvertStatus.RUNNING
        val done = state.status == ConvertStatus.DONE
        // CANCELLED shares the error panel with ERROR. renderFailed tells them apart by choosing a
        // different message.
        val failed = state.status == ConvertStatus.ERROR || state.status == ConvertStatus.CANCELLED
        root.findViewById<View>(R.id.convert_ready_panel).visibility = if (ready) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.convert_ready_actions).visibility = if (ready) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.convert_progress_panel).visibility = if (running) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.convert_result_panel).visibility = if (done) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.convert_error_panel).visibility = if (failed) View.VISIBLE else View.GONE

        renderHeader(root, state)
        renderStepper(root, state.status)
        renderOutput(root, state)
        if (ready) renderOptions(root, state)
        if (running) renderProgress(root, state)
        if (done) renderDone(root, state)
        if (failed) renderFailed(root, state)
    }

    /**
     * The order of the branches matters. A set whose members all use the sheet pipeline wins
     * first, and because all() is true on an empty set, an empty set lands there too. Exact
     * one-output sets for slides or searchable PDF come next. Any output outside the document
     * pipeline then gives the general title, and only a set made entirely of document outputs gets
     * the document title.
     */
    private fun renderHeader(root: View, state: ConvertState) {
        val outputs = state.allowedOutputs
        val titleAndSubtitle = when {
            outputs.all { it.usesSheetPipeline } ->
                R.string.convert_title_sheet to R.string.convert_subtitle_sheet
            state.allowedOutputs == setOf(ConvertOutput.PPTX_IMAGE) ->
                R.string.convert_title_slides to R.string.convert_subtitle_slides
            state.allowedOutputs == setOf(ConvertOutput.SEARCHABLE_PDF) ->
                R.string.convert_title_searchable to R.string.convert_subtitle_searchable
            outputs.any { !it.usesDocumentPipeline } -> R.string.convert_title to R.string.convert_subtitle
            else -> R.string.convert_title_document to R.string.convert_subtitle_document
        }
        root.findViewById<TextView>(R.id.convert_title).setText(titleAndSubtitle.first)
        root.findViewById<TextView>(R.id.convert_subtitle).setText(titleAndSubtitle.second)
    }

    /**
     * Only steps 2 and 3 change here; step 1 keeps whatever the layout gives it. Every status
     * except DONE, including RUNNING, ERROR and CANCELLED, shows step 2 active and step 3 idle.
     */
    private fun renderStepper(root: View, status: ConvertStatus) {
        val done = status == ConvertStatus.DONE
        val dot2 = root.findViewById<TextView>(R.id.convert_step_dot_2)
        val dot3 = root.findViewById<TextView>(R.id.convert_step_dot_3)
        val label2 = root.findViewById<TextView>(R.id.convert_step_label_2)
        val label3 = root.findViewById<TextView>(R.id.convert_step_label_3)
        if (done) {
            dot2.setBackgroundResource(R.drawable.convert_bg_step_done)
            dot2.text = "✓"
            label2.setTextColor(color(R.color.convert_green))
            dot3.setBackgroundResource(R.drawable.convert_bg_step_done)
            dot3.text = "✓"
            dot3.setTextColor(color(R.color.convert_on_primary))
            label3.setTextColor(color(R.color.convert_green))
        } else {
            dot2.setBackgroundResource(R.drawable.convert_bg_step_active)
            dot2.text = "2"
            dot2.setTextColor(color(R.color.convert_on_primary))
            label2.setTextColor(color(R.color.convert_brand))
            dot3.setBackgroundResource(R.drawable.convert_bg_step_idle)
            dot3.text = "3"
            dot3.setTextColor(color(R.color.convert_faint))
            label3.setTextColor(color(R.color.convert_faint))
        }
    }

    /**
     * Every card in outputViewIds is updated on each render. A card is hidden when its output is
     * not allowed, selected when it is the current output, and enabled only in READY, so the
     * output cannot change during or after a run.
     */
    private fun renderOutput(root: View, state: ConvertState) {
        outputViewIds.forEach { (output, id) ->
            val card = root.findViewById<View>(id)
            card.visibility = visibleIf(output in state.allowedOutputs)
            card.isSelected = output == state.output
            card.isEnabled = state.status == ConvertStatus.READY
        }
        // The second row appears only when at least one of these four outputs is allowed. A set
        // holding only DOCX leaves it hidden.
        root.findViewById<View>(R.id.convert_output_document_row).visibility =
            visibleIf(state.allowedOutputs.any {
                it == ConvertOutput.HWPX || it == ConvertOutput.ODT ||
                    it == ConvertOutput.PPTX_IMAGE || it == ConvertOutput.SEARCHABLE_PDF
            })
        root.findViewById<View>(R.id.convert_output_sheet_row).visibility =
            visibleIf(state.allowedOutputs.any { it.usesSheetPipeline })
        // The DOCX check mark needs DOCX to be both the current output and an allowed one.
        root.findViewById<View>(R.id.convert_output_docx_check).visibility =
            visibleIf(state.output == ConvertOutput.DOCX && ConvertOutput.DOCX in state.allowedOutputs)
        val startButton = root.findViewById<TextView>(R.id.convert_btn_start)
        startButton.text = getString(R.string.convert_start_format, outputLabel(state.output))
        // A sheet output can start only after analysis is READY with at least one table selected.
        // For example, READY with nothing selected, or analysis still RUNNING, keeps the button
        // disabled and dimmed to 0.48 alpha. Other outputs depend only on the status.
        val tableReady = !state.output.usesSheetPipeline ||
            (state.tableAnalysisStatus == TableAnalysisStatus.READY && state.selectedTableIndices.isNotEmpty())
        startButton.isEnabled = state.status == ConvertStatus.READY && tableReady
        startButton.alpha = if (startButton.isEnabled) 1f else 0.48f
    }

    /**
     * Called only while the status is READY, so these controls keep their last values during a run
     * or after it ends.
     */
    private fun renderOptions(root: View, state: ConvertState) {
        root.findViewById<View>(R.id.convert_mode_reflow).isSelected =
            state.layoutMode == DocxLayoutMode.REFLOW
        root.findViewById<View>(R.id.convert_mode_fixed).isSelected =
            state.layoutMode == DocxLayoutMode.FIXED_LAYOUT
        // Setting this to a different value fires onOcrEnabledChanged, which sends the same value
        // back to the view model.
        root.findViewById<MaterialSwitch>(R.id.convert_ocr_switch).isChecked = state.ocrMode.isEnabled
        root.findViewById<TextView>(R.id.convert_ocr_description).setText(
            when (state.ocrMode) {
                OcrMode.AUTO -> R.string.convert_ocr_auto_desc
                OcrMode.LATIN -> R.string.convert_ocr_latin_desc
                OcrMode.KOREAN -> R.string.convert_ocr_korean_desc
                OcrMode.DISABLED -> R.string.convert_ocr_off_desc
            }
        )
        val languageGroup =
            root.findViewById<MaterialButtonToggleGroup>(R.id.convert_ocr_language_group)
        languageGroup.visibility = visibleIf(state.ocrMode.isEnabled)
        // The group is checked only while OCR is enabled. LATIN and KOREAN map to their own
        // buttons, and AUTO, like any other enabled mode, maps to the auto button.
        if (state.ocrMode.isEnabled) {
            languageGroup.check(
                when (state.ocrMode) {
                    OcrMode.LATIN -> R.id.convert_ocr_language_latin
                    OcrMode.KOREAN -> R.id.convert_ocr_language_korean
                    else -> R.id.convert_ocr_language_auto
                }
            )
        }
        val usesDocument = state.output.usesDocumentPipeline
        val startInput = root.findViewById<TextView>(R.id.convert_range_start_input)
        // Text is written only when it differs. Setting text fires the watcher, which would call
        // setRangeStart again and reset the cursor in the middle of typing.
        if (startInput.text?.toString() != state.rangeStart) {
            startInput.text = state.rangeStart
        }
        val endInput = root.findViewById<TextView>(R.id.convert_range_end_input)
        if (endInput.text?.toString() != state.rangeEnd) {
            endInput.text = state.rangeEnd
        }
        // The message appears on the end field whatever the cause, and a null error clears it.
        // totalPages is passed as the format argument to each of the four messages.
        root.findViewById<TextInputLayout>(R.id.convert_range_end_layout).error =
            state.error?.let { error ->
                getString(
                    when (error) {
                        PageRangeError.NOT_A_NUMBER -> R.string.convert_range_error_number
                        PageRangeError.MUST_BE_POSITIVE -> R.string.convert_range_error_positive
                        PageRangeError.START_AFTER_END -> R.string.convert_range_error_order
                        PageRangeError.OUT_OF_RANGE -> R.string.convert_range_error_bounds
                    },
                    state.totalPages
                )
            }
        // The layout, OCR and content groups share one condition: they appear only for outputs
        // that use the document pipeline.
        root.findViewById<View>(R.id.convert_layout_options).visibility =
            visibleIf(usesDocument)
        root.findViewById<View>(R.id.convert_ocr_options).visibility =
            visibleIf(usesDocument)
        root.findViewById<View>(R.id.convert_content_options).visibility =
            visibleIf(usesDocument)
        root.findViewById<View>(R.id.convert_slide_options).visibility =
            visibleIf(state.output == ConvertOutput.PPTX_IMAGE)
        root.findViewById<View>(R.id.convert_slide_editable).isSelected =
            state.slideMode == SlideConversionMode.EDITABLE
        root.findViewById<View>(R.id.convert_slide_image).isSelected =
            state.slideMode == SlideConversionMode.PAGE_IMAGE
        root.findViewById<View>(R.id.convert_table_options).visibility =
            visibleIf(state.output.usesSheetPipeline)
        // Table rows are built only for sheet outputs. For any other output lastTableSignature is
        // left untouched, and the list inside the hidden group keeps its old rows.
        if (state.output.usesSheetPipeline) {
            renderTableOptions(root, state)
        }
        val contentModeGroup =
            root.findViewById<MaterialButtonToggleGroup>(R.id.convert_content_mode_group)
        // When the checked id changes, onContentModeChanged runs and sends the mode just read from
        // the state back to the view model.
        contentModeGroup.check(
            when (state.contentMode) {
                PdfContentMode.TEXT_ONLY -> R.id.convert_content_text_only
                PdfContentMode.TEXT_IMAGES -> R.id.convert_content_text_images
                PdfContentMode.ALL -> R.id.convert_content_all
            }
        )
        root.findViewById<MaterialSwitch>(R.id.convert_keep_header_footer).isChecked =
            state.keepHeaderFooter
        root.findViewById<MaterialSwitch>(R.id.convert_keep_tables).isChecked = state.keepTables
        // PPTX_IMAGE picks its note by slide mode. The remaining outputs not named in this branch
        // share the general warning.
        root.findViewById<TextView>(R.id.convert_content_summary).setText(
            when (state.output) {
                ConvertOutput.PPTX_IMAGE ->
                    if (state.slideMode == SlideConversionMode.EDITABLE) {
                        R.string.convert_pptx_editable_note
                    } else {
                        R.string.convert_pptx_image_note
                    }
                ConvertOutput.SEARCHABLE_PDF -> R.string.convert_searchable_pdf_note
                ConvertOutput.XLSX -> R.string.convert_xlsx_table_note
                ConvertOutput.CSV -> R.string.convert_csv_table_note
                else -> R.string.convert_warning
            }
        )
    }

    /**
     * Fills the table-analysis status line, the select-all, select-none and retry buttons, and the
     * list of table rows. The list is rebuilt only when its signature changes.
     */
    private fun renderTableOptions(root: View, state: ConvertState) {
        val status = root.findViewById<TextView>(R.id.convert_table_status)
        root.findViewById<View>(R.id.convert_table_progress).visibility =
            visibleIf(state.tableAnalysisStatus == TableAnalysisStatus.RUNNING)
        // In READY, an empty preview list gets its own message. Otherwise the message shows
        // selected and total counts, for example 2 of 5.
        status.text = when (state.tableAnalysisStatus) {
            TableAnalysisStatus.IDLE -> getString(R.string.convert_table_preview_idle)
            TableAnalysisStatus.RUNNING -> getString(R.string.convert_table_preview_running)
            TableAnalysisStatus.ERROR -> getString(
                R.string.convert_table_preview_error,
                state.analysisError.orEmpty()
            )
            TableAnalysisStatus.READY -> if (state.tablePreviews.isEmpty()) {
                getString(R.string.convert_table_preview_empty)
            } else {
                getString(
                    R.string.convert_table_preview_count,
                    state.selectedTableIndices.size,
                    state.tablePreviews.size
                )
            }
        }
        val canSelect =
            state.tableAnalysisStatus == TableAnalysisStatus.READY && state.tablePreviews.isNotEmpty()
        // Select all and select none appear only when there is at least one table to pick. Retry
        // stays available in every status except RUNNING.
        root.findViewById<View>(R.id.convert_table_select_all).visibility = visibleIf(canSelect)
        root.findViewById<View>(R.id.convert_table_select_none).visibility = visibleIf(canSelect)
        root.findViewById<View>(R.id.convert_table_retry).visibility =
            visibleIf(state.tableAnalysisStatus !=
                TableAnalysisStatus.RUNNING)

        // Rebuild the table list only when the previews or the selection change
        val signature = buildString {
            // For example, READY with previews at index 0 (3x4) and index 2 (5x2) and selection
            // {2} gives "READY|0:3x4|2:5x2/selected=2,". Sorting makes the same selection in any
            // order produce the same string.
            append(state.tableAnalysisStatus)
            state.tablePreviews.forEach { preview ->
                append('|')
                append(preview.index)
                append(':')
                append(preview.rows)
                append('x')
                append(preview.columns)
            }
            append("/selected=")
            state.selectedTableIndices.sorted().forEach { index ->
                append(index)
                append(',')
            }
        }
        // An unchanged signature skips the rebuild, so existing rows and checkboxes stay as they
        // are. onViewCreated resets the signature to null, so a new view's empty list is always
        // filled on its first render.
        if (signature == lastTableSignature) return
        lastTableSignature = signature

        val list = root.findViewById<LinearLayout>(R.id.convert_table_list)
        // Rows are cleared before the status check, so any status other than READY leaves the list
        // empty.
        list.removeAllViews()
        if (state.tableAnalysisStatus != TableAnalysisStatus.READY) return
        // Each row is a vertical layout containing a checkbox title and a details line. The row's
        // selected background and the checkbox both reflect whether preview.index is in the
        // selection.
        state.tablePreviews.forEachIndexed { rowIndex, preview ->
            val item = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                minimumHeight = dp(76)
                setPadding(dp(10), dp(7), dp(10), dp(10))
                setBackgroundResource(R.drawable.convert_bg_choice)
                isSelected = preview.index in state.selectedTableIndices
                isClickable = true
                isFocusable = true
                // Only rows after the first get explicit parameters with an 8dp top margin. The
                // first row takes the default parameters LinearLayout assigns when it is added.
                if (rowIndex > 0) {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = dp(8) }
                }
                // The row and its checkbox both call toggleTable with preview.index. The new
                // selection comes back through state, changes the signature and rebuilds the list.
                setOnClickListener { onTableRowClick(this@ConvertFragment, preview, it) }
            }
            item.addView(
                MaterialCheckBox(requireContext()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp(48)
                    )
                    // The page is shown one-based, so page 0 appears as 1. number is passed
                    // unchanged.
                    text = getString(
                        R.string.convert_table_item_title,
                        preview.page + 1,
                        preview.number
                    )
                    setTextColor(color(R.color.convert_ink))
                    textSize = 12.5f
                    isChecked = preview.index in state.selectedTableIndices
                    setOnClickListener { onTableToggleClick(this@ConvertFragment, preview, it) }
                }
            )
            val details = TextView(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { marginStart = dp(48) }
                // For example, cells " A ", "", "B", "C", "D", "E" give "A · B · C · D". Blank
                // cells are skipped, and only four cells are taken.
                val cells = preview.cells.joinSample()
                text = buildString {
                    append(getString(R.string.convert_table_item_meta, preview.rows, preview.columns))
                    append('\n')
                    // When no cell has text, a placeholder string follows the size line instead.
                    append(cells.ifEmpty { getString(R.string.convert_table_item_empty) })
                }
                setTextColor(color(R.color.convert_muted))
                textSize = 10.5f
            }
            item.addView(details)
            list.addView(item)
        }
    }

    // Joins the first four non-empty trimmed cell texts
    private fun List<PdfTableCellPreview>.joinSample(): String =
        asSequence().map { cellText(it) }.filter { it.isNotEmpty() }.take(4).joinToString(" · ")

    /**
     * Progress is shown as four stage rows, a stage label, a bar, a percent value and a page
     * counter. The bar is determinate only when the page totals allow it.
     */
    private fun renderProgress(root: View, state: ConvertState) {
        root.findViewById<TextView>(R.id.convert_progress_title).text =
            getString(R.string.convert_progress_format, outputLabel(state.output))
        // The stage is clamped to 0..3 so it can index the four row-id arrays and the fallback
        // percent list. For example, a stage of 5 shows as 3 and a stage of -1 as 0.
        val latestStage = state.progressStage.coerceIn(0, 3)
        root.findViewById<TextView>(R.id.convert_progress_stage).text = stageLabel(state, latestStage)
        // Only rows 1 and 2 are relabeled, because their wording depends on the output and on OCR.
        // Rows 0 and 3 keep the text they already have.
        root.findViewById<TextView>(R.id.convert_stage_label_1).text = stageLabel(state, 1)
        root.findViewById<TextView>(R.id.convert_stage_label_2).text = stageLabel(state, 2)
        // Rows before the latest stage show done, the latest shows running, and later rows show
        // waiting. For example, at stage 2, rows 0 and 1 get a check mark, row 2 shows "3" as
        // running, and row 3 shows "4" as waiting.
        for (index in stageIconIds.indices) {
            val icon = root.findViewById<TextView>(stageIconIds[index])
            val label = root.findViewById<TextView>(stageLabelIds[index])
            val status = root.findViewById<TextView>(stageStatusIds[index])
            when {
                index < latestStage -> {
                    icon.setBackgroundResource(R.drawable.convert_bg_step_done)
                    icon.text = "✓"
                    icon.setTextColor(color(R.color.convert_on_primary))
                    label.setTextColor(color(R.color.convert_ink))
                    status.setText(R.string.convert_stage_done)
                    status.setTextColor(color(R.color.convert_green))
                }
                index == latestStage -> {
                    icon.setBackgroundResource(R.drawable.convert_bg_step_active)
                    icon.text = (index + 1).toString()
                    icon.setTextColor(color(R.color.convert_on_primary))
                    label.setTextColor(color(R.color.convert_ink))
                    status.setText(R.string.convert_stage_running)
                    status.setTextColor(color(R.color.convert_brand))
                }
                else -> {
                    icon.setBackgroundResource(R.drawable.convert_bg_step_idle)
                    icon.text = (index + 1).toString()
                    icon.setTextColor(color(R.color.convert_faint))
                    label.setTextColor(color(R.color.convert_muted))
                    status.setText(R.string.convert_stage_waiting)
                    status.setTextColor(color(R.color.convert_faint))
                }
            }
        }
        val progressBar = root.findViewById<LinearProgressIndicator>(R.id.convert_progress)
        // Page counts drive the bar only when the total is positive and the processed count is not
        // negative. Otherwise the bar becomes indeterminate.
        val determinate = state.progressTotal > 0 && state.processedPages >= 0
        setIndeterminate(progressBar, !determinate)
        // The multiplication is done in Long so a large page count cannot overflow, and the result
        // is clamped to 0..100. For example, 7 of 20 pages gives 700 / 20 = 35. Without totals, a
        // fixed value per stage is shown; stage 2 shows 72.
        val percent = if (determinate) {
            (state.processedPages * 100L / state.progressTotal.coerceAtLeast(1).toLong()).toInt()
                .coerceIn(0, 100)
        } else listOf(8, 35, 72, 94)[latestStage]
        // The bar's progress is set only in determinate mode. The percent text, though, always
        // shows the computed or fixed value.
        if (determinate) progressBar.setProgressCompat(percent, true)
        root.findViewById<TextView>(R.id.convert_progress_percent).text =
            getString(R.string.convert_percent, percent)
        // The page counter is hidden (GONE) whenever the bar is indeterminate, and its text is
        // updated only when the bar is determinate.
        root.findViewById<TextView>(R.id.convert_page_counter).apply {
            visibility = visibleIf(determinate)
            if (determinate) {
                text = getString(R.string.convert_page_progress, state.processedPages, state.progressTotal)
            }
        }
    }

    /**
     * Fills the result card and the report lines from the finished state. A missing result name
     * shows as empty text.
     */
    private fun renderDone(root: View, state: ConvertState) {
        val resultName = state.resultName.orEmpty()
        root.findViewById<TextView>(R.id.convert_result_name).text = resultName
        // A total when over every output, so adding an output fails to compile until it has a
        // badge.
        root.findViewById<TextView>(R.id.convert_result_badge).text = when (state.output) {
            ConvertOutput.DOCX -> "W"
            ConvertOutput.HWPX -> "H"
            ConvertOutput.ODT -> "O"
            ConvertOutput.XLSX -> "X"
            ConvertOutput.CSV -> "CSV"
            ConvertOutput.PPTX_IMAGE -> "P"
            ConvertOutput.SEARCHABLE_PDF -> "PDF"
        }
        root.findViewById<TextView>(R.id.convert_result_meta).text = getString(
            R.string.convert_result_meta,
            state.resultSize?.let(::formatBytes) ?: "—",
            outputLabel(state.output)
        )
        root.findViewById<TextView>(R.id.convert_result_msg).text =
            getString(R.string.convert_done_msg, resultName)
        root.findViewById<TextView>(R.id.convert_report_pages).text =
            getString(R.string.convert_report_pages, state.selectedPages, state.totalPages)
        // The branch order matters. PPTX editable is checked before plain PPTX, then XLSX and CSV.
        // Every other output, including searchable PDF, reports the layout mode.
        root.findViewById<TextView>(R.id.convert_report_layout).text =
            when {
                state.output == ConvertOutput.PPTX_IMAGE &&
                    state.slideMode == SlideConversionMode.EDITABLE ->
                    getString(R.string.convert_report_slides_editable)
                state.output == ConvertOutput.PPTX_IMAGE ->
                    getString(R.string.convert_report_slides)
                state.output == ConvertOutput.XLSX -> getString(R.string.convert_report_xlsx)
                state.output == ConvertOutput.CSV -> getString(R.string.convert_report_csv)
                state.layoutMode == DocxLayoutMode.REFLOW ->
                    getString(R.string.convert_report_layout_reflow)
                else -> getString(R.string.convert_report_layout_fixed)
            }
        // Sheet outputs report that OCR was not used. Every other output reports the
        // recognizedPages count.
        root.findViewById<TextView>(R.id.convert_report_ocr).text =
            if (state.output.usesSheetPipeline) {
                getString(R.string.convert_report_ocr_not_used)
            } else {
                getString(R.string.convert_report_ocr, state.recognizedPages)
            }
    }

    /**
     * CANCELLED always shows the cancel text. Other failures show failureMessage, or the generic
     * message formatted with an empty argument when failureMessage is null.
     */
    private fun renderFailed(root: View, state: ConvertState) {
        root.findViewById<TextView>(R.id.convert_error_msg).text = when (state.status) {
            ConvertStatus.CANCELLED -> getString(R.string.convert_cancelled)
            else -> state.failureMessage ?: getString(R.string.convert_error_generic, "")
        }
    }

    /**
     * Short format names used in the start button, the progress title and the result meta line.
     * This is a total when over the outputs.
     */
    private fun outputLabel(output: ConvertOutput): String = when (output) {
        ConvertOutput.PPTX_IMAGE -> "PPTX"
        ConvertOutput.SEARCHABLE_PDF -> "PDF"
        ConvertOutput.XLSX -> "XLSX"
        ConvertOutput.CSV -> "CSV"
        ConvertOutput.DOCX -> "DOCX"
        ConvertOutput.HWPX -> "HWPX"
        ConvertOutput.ODT -> "ODT"
    }

    /**
     * Stage 1 prefers the sheet label, then OCR when ocrActive is set, then extraction. Stage 2
     * depends on the output. Stage 3, and any value outside 0 to 2, gives the write label.
     */
    private fun stageLabel(state: ConvertState, stage: Int): String = getString(
        when (stage) {
            0 -> R.string.convert_stage_analyze
            1 -> when {
                state.output.usesSheetPipeline -> R.string.convert_stage_tables
                state.ocrActive -> R.string.convert_stage_ocr
                else -> R.string.convert_stage_extract
            }
            2 -> when (state.output) {
                ConvertOutput.PPTX_IMAGE -> R.string.convert_stage_slides
                ConvertOutput.XLSX -> R.string.convert_stage_xlsx
                ConvertOutput.CSV -> R.string.convert_stage_csv
                else -> R.string.convert_stage_build
            }
            else -> R.string.convert_stage_write
        }
    )

    /**
     * Uses the platform's short file-size format for the current locale. It needs an attached
     * context.
     */
    private fun formatBytes(bytes: Long): String =
        Formatter.formatShortFileSize(requireContext(), bytes)

    /**
     * Only a change of status passes the guard, and only DONE, ERROR and CANCELLED send a result
     * event, each tagged with the output's extension. Returning to the same status after a
     * different one reports again.
     */
    private fun trackStatus(state: ConvertState) {
        if (lastTrackedStatus == state.status) return
        lastTrackedStatus = state.status
        when (state.status) {
            ConvertStatus.DONE -> DocumentAnalytics.result(
                "pdf_conversion", "convert", "success", state.output.extension
            )
            ConvertStatus.ERROR -> DocumentAnalytics.result(
                "pdf_conversion", "convert", "failed", state.output.extension
            )
            ConvertStatus.CANCELLED -> DocumentAnalytics.result(
                "pdf_conversion", "convert", "cancelled", state.output.extension
            )
            else -> Unit
        }
    }
    /**
     * A running conversion is cancelled before the screen closes; any other status closes at once.
     * Back and remove go through here, while done and close call close directly.
     */
    private fun closeSafely() {
        if (viewModel.state.value.status == ConvertStatus.RUNNING) {
            viewModel.cancel()
        }
        close()
    }

    /**
     * The host activity acts as navigator only if it implements ConvertNavigator. Otherwise this
     * returns null and closing or opening results does nothing.
     */
    private fun navigator(): ConvertNavigator? = activity as? ConvertNavigator
    private fun close() { navigator()?.closeConvert() ?: return }

    /**
     * Nothing happens without a result path. The file name comes from resultName, or else from the
     * last part of the path.
     */
    private fun openResult() {
        val state = viewModel.state.value
        val path = state.resultPath ?: return
        // A searchable PDF opens through the navigator and falls back to the share chooser when
        // there is none. Other outputs without a navigator are not opened.
        if (state.output == ConvertOutput.SEARCHABLE_PDF) {
            val navigator = navigator()
            if (navigator != null) {
                navigator.openConvertedPdf(path, state.resultName ?: File(path).name)
                return
            }
            share()
            return
        }
        navigator()?.openConvertedDoc(path, state.resultName ?: File(path).name)
    }

    /**
     * Shares the result through a content URI with a read grant, so the receiving app can read the
     * file without access to app storage. It returns early when there is no result path.
     */
    private fun share() {
        val state = viewModel.state.value
        val path = state.resultPath ?: return
        val uri = resultUri(path)
        // Called right before the chooser starts, as in onSaveClick before the picker launches.
        ExternalOpenAdsBridge.pendingOpenAds()
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = state.output.mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, getString(R.string.convert_share)))
    }

    /**
     * The application context is captured before the coroutine so the IO block does not depend on
     * the fragment. Any failure, whether opening the destination, a null stream or the copy
     * itself, is caught and ends up in copied.
     */
    private fun copyResultTo(outputUri: Uri) {
        val state = viewModel.state.value
        val source = state.resultPath ?: return
        val appContext = requireContext().applicationContext
        viewLifecycleOwner.lifecycleScope.launch {
            val copied = withContext(Dispatchers.IO) {
                runCatching {
                // Mode "w" opens the picked document for writing. A null stream is turned into an
                // exception so it leads to the save-error toast.
                appContext.contentResolver.openOutputStream(outputUri, "w")
                    ?.use { output ->
                        File(source).inputStream().use { it.copyTo(output) }
                    } ?: error("Could not open document destination")
                }.exceptionOrNull()
            }
            // A null exception means the copy succeeded. Any caught exception shows the save-error
            // message instead.
            Toast.makeText(
                requireContext(),
                if (copied == null) R.string.convert_saved else R.string.convert_save_error,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The authority is the package name plus ".fileprovider" and must match a FileProvider
     * declared in the manifest, or getUriForFile throws.
     */
    private fun resultUri(path: String): Uri = FileProvider.getUriForFile(
        requireContext(),
        requireContext().packageName + ".fileprovider",
        File(path)
    )

    /**
     * The source name's last extension is replaced with the output's extension. For example,
     * "report.pdf" becomes "report." plus that extension, "a.b.pdf" keeps "a.b", and a name
     * without a dot becomes "document".
     */
    private fun resultFallbackName(): String {
        val state = viewModel.state.value
        return state.fileName.substringBeforeLast('.', missingDelimiterValue = "document") +
            "." + state.output.extension
    }

    private fun color(id: Int) = ContextCompat.getColor(requireContext(), id)
    /**
     * Converts dp to pixels and truncates. For example, 76dp at density 2.75 gives 209.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    // The indicator is hidden while its mode is switched
    private fun setIndeterminate(indicator: LinearProgressIndicator, indeterminate: Boolean) {
        // Returning early when the mode is unchanged stops every progress render from hiding and
        // showing the indicator.
        if (indicator.isIndeterminate == indeterminate) return
        indicator.visibility = View.INVISIBLE
        indicator.isIndeterminate = indeterminate
        indicator.visibility = View.VISIBLE
    }
    /**
     * GONE rather than INVISIBLE, so hidden views take no layout space.
     */
    private fun visibleIf(value: Boolean) = if (value) View.VISIBLE else View.GONE

    /**
     * The three stage-id arrays line up by index, so row i uses icon, label and status entry i.
     * They hold four entries each, matching the 0..3 clamp in renderProgress.
     */
    private val stageIconIds = intArrayOf(
        R.id.convert_stage_icon_0,
        R.id.convert_stage_icon_1,
        R.id.convert_stage_icon_2,
        R.id.convert_stage_icon_3
    )

    /**
     * Signature of the last table list built. It is reset to null in onViewCreated and compared in
     * renderTableOptions.
     */
    private var lastTableSignature: String? = null

    private val stageLabelIds = intArrayOf(
        R.id.convert_stage_label_0,
        R.id.convert_stage_label_1,
        R.id.convert_stage_label_2,
        R.id.convert_stage_label_3
    )

    private val stageStatusIds = intArrayOf(
        R.id.convert_stage_status_0,
        R.id.convert_stage_status_1,
        R.id.convert_stage_status_2,
        R.id.convert_stage_status_3
    )

    /**
     * One card per output, and renderOutput walks this map on every render. An output missing here
     * would have no card.
     */
    private val outputViewIds = mapOf(
        ConvertOutput.DOCX to R.id.convert_output_docx,
        ConvertOutput.HWPX to R.id.convert_output_hwpx,
        ConvertOutput.ODT to R.id.convert_output_odt,
        ConvertOutput.XLSX to R.id.convert_output_xlsx,
        ConvertOutput.CSV to R.id.convert_output_csv,
        ConvertOutput.PPTX_IMAGE to R.id.convert_output_pptx,
        ConvertOutput.SEARCHABLE_PDF to R.id.convert_output_pdf
    )

    /**
     * The handlers keep no state; each one only reads the fragment's view model, sourceUri or
     * helpers.
     */
    companion object {
        /** A previewed table cell's text as the table sample shows it: trimmed. */
        @JvmStatic
        fun cellText(cell: PdfTableCellPreview): String = cell.text.trim()

        // The screen's controls, as steps the Java listener tables (ConvertActionClickListener,
        // CheckChangeListener, ToggleCheckListener, PreviewActionClickListener) and the views
        // set up in onViewCreated both run.

        @JvmStatic
        fun onBackClick(f: ConvertFragment, view: View) { f.closeSafely() }

        // Same path as back: a running conversion is cancelled before the screen closes.
        @JvmStatic
        fun onRemoveClick(f: ConvertFragment, view: View) { f.closeSafely() }

        @JvmStatic
        fun onReflowModeClick(f: ConvertFragment, view: View) { f.viewModel.selectLayoutMode(DocxLayoutMode.REFLOW) }

        @JvmStatic
        fun onFixedLayoutClick(f: ConvertFragment, view: View) { f.viewModel.selectLayoutMode(DocxLayoutMode.FIXED_LAYOUT) }

        @JvmStatic
        fun onDocxOutputClick(f: ConvertFragment, view: View) { f.viewModel.selectOutput(ConvertOutput.DOCX) }

        @JvmStatic
        fun onHwpxOutputClick(f: ConvertFragment, view: View) { f.viewModel.selectOutput(ConvertOutput.HWPX) }

        @JvmStatic
        fun onOdtOutputClick(f: ConvertFragment, view: View) { f.viewModel.selectOutput(ConvertOutput.ODT) }

        // Selecting XLSX also starts table analysis on the current source, since starting a sheet
        // output needs analyzed tables.
        @JvmStatic
        fun onXlsxOutputClick(f: ConvertFragment, view: View) {
            f.viewModel.selectOutput(ConvertOutput.XLSX)
            f.viewModel.analyzeTables(f.sourceUri)
        }

        @JvmStatic
        fun onCsvOutputClick(f: ConvertFragment, view: View) {
            f.viewModel.selectOutput(ConvertOutput.CSV)
            f.viewModel.analyzeTables(f.sourceUri)
        }

        @JvmStatic
        fun onPptxOutputClick(f: ConvertFragment, view: View) { f.viewModel.selectOutput(ConvertOutput.PPTX_IMAGE) }

        @JvmStatic
        fun onSearchablePdfClick(f: ConvertFragment, view: View) { f.viewModel.selectOutput(ConvertOutput.SEARCHABLE_PDF) }

        @JvmStatic
        fun onSlideEditableClick(f: ConvertFragment, view: View) { f.viewModel.selectSlideMode(SlideConversionMode.EDITABLE) }

        @JvmStatic
        fun onSlidePageImageClick(f: ConvertFragment, view: View) { f.viewModel.selectSlideMode(SlideConversionMode.PAGE_IMAGE) }

        // Passes true as the second argument, which the calls made when the view is created or a
        // sheet output is selected omit.
        @JvmStatic
        fun onReanalyzeTablesClick(f: ConvertFragment, view: View) { f.viewModel.analyzeTables(f.sourceUri, true) }

        @JvmStatic
        fun onSelectAllTablesClick(f: ConvertFragment, view: View) { f.viewModel.selectAllTables(true) }

        @JvmStatic
        fun onDeselectAllTablesClick(f: ConvertFragment, view: View) { f.viewModel.selectAllTables(false) }

        // Start and retry make the same call with the current settings and differ only in the
        // analytics action they log.
        @JvmStatic
        fun onStartClick(f: ConvertFragment, view: View) {
            DocumentAnalytics.action("pdf_conversion", "pdf_conversion", "start")
            f.viewModel.start(f.sourceUri)
        }

        @JvmStatic
        fun onRetryClick(f: ConvertFragment, view: View) {
            DocumentAnalytics.action("pdf_conversion", "pdf_conversion", "retry")
            f.viewModel.start(f.sourceUri)
        }

        // Cancels without closing. The resulting CANCELLED status shows the error panel with the
        // cancel message.
        @JvmStatic
        fun onCancelClick(f: ConvertFragment, view: View) { f.viewModel.cancel() }

        @JvmStatic
        fun onShareClick(f: ConvertFragment, view: View) { f.share() }

        /** Save: the create-document picker opens with the output's type and the result's name. */
        @JvmStatic
        fun onSaveClick(f: ConvertFragment, view: View) {
            // Called before the picker opens, as in share before the chooser.
            ExternalOpenAdsBridge.pendingOpenAds()
            val state = f.viewModel.state.value
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = state.output.mimeType
                // Uses the result name when there is one; otherwise resultFallbackName builds one
                // from the source name.
                putExtra(Intent.EXTRA_TITLE, state.resultName ?: f.resultFallbackName())
            }
            // The picked URI returns through the saveResult callback, which copies the file only
            // on RESULT_OK.
            f.saveResult.launch(intent)
        }

        @JvmStatic
        fun onOpenResultClick(f: ConvertFragment, view: View) { f.openResult() }

        // Done and close skip the running check because their buttons appear only in panels shown
        // when nothing is running.
        @JvmStatic
        fun onDoneClick(f: ConvertFragment, view: View) { f.close() }

        @JvmStatic
        fun onCloseClick(f: ConvertFragment, view: View) { f.close() }

        @JvmStatic
        fun onOcrEnabledChanged(f: ConvertFragment, button: CompoundButton, checked: Boolean) { f.viewModel.setOcrEnabled(checked) }

        @JvmStatic
        fun onKeepHeaderFooterChanged(f: ConvertFragment, button: CompoundButton, checked: Boolean) { f.viewModel.setKeepHeaderFooter(checked) }

        @JvmStatic
        fun onKeepTablesChanged(f: ConvertFragment, button: CompoundButton, checked: Boolean) { f.viewModel.setKeepTables(checked) }

        /** The toggle group also reports a button being unchecked: only the newly checked id counts, an unmatched one meaning AUTO. */
        @JvmStatic
        fun onOcrLanguageChanged(f: ConvertFragment, group: MaterialButtonToggleGroup, checkedId: Int, checked: Boolean) {
            if (!checked) return
            f.viewModel.selectOcrMode(
                when (checkedId) {
                    R.id.convert_ocr_language_latin -> OcrMode.LATIN
                    R.id.convert_ocr_language_korean -> OcrMode.KOREAN
                    else -> OcrMode.AUTO
                }
            )
        }

        /** Only the checked button counts; any id other than the two listed maps to ALL. */
        @JvmStatic
        fun onContentModeChanged(f: ConvertFragment, group: MaterialButtonToggleGroup, checkedId: Int, checked: Boolean) {
            if (!checked) return
            f.viewModel.selectContentMode(
                when (checkedId) {
                    R.id.convert_content_text_only -> PdfContentMode.TEXT_ONLY
                    R.id.convert_content_text_images -> PdfContentMode.TEXT_IMAGES
                    else -> PdfContentMode.ALL
                }
            )
        }

        /** A table row and its checkbox both toggle the table. */
        @JvmStatic
        fun onTableRowClick(f: ConvertFragment, preview: PdfTablePreview, view: View) { f.viewModel.toggleTable(preview.index) }

        @JvmStatic
        fun onTableToggleClick(f: ConvertFragment, preview: PdfTablePreview, view: View) { f.viewModel.toggleTable(preview.index) }
        /**
         * What the save picker's launcher does with its result, for callers holding the fragment:
         * the converted file is copied to the picked document only when the picker returned
         * RESULT_OK with a URI.
         */
        @JvmStatic
        fun onConvertResult(fragment: ConvertFragment, result: androidx.activity.result.ActivityResult) {
            val uri = result.data?.data?.takeIf { result.resultCode == Activity.RESULT_OK }
            if (uri != null) fragment.copyResultTo(uri)
        }

        // Keys shared by newInstance and onViewCreated; both must use the same strings.
        private const val ARG_URI = "arg_uri"
        private const val ARG_OUTPUT = "arg_output"
        private const val ARG_ALLOWED_OUTPUTS = "arg_allowed_outputs"
        // Both checks run before any arguments are stored. An empty set is rejected, and the
        // initial output must be a member of the set. Allowed names are stored in enum declaration
        // order, whatever the order of the given set.
        fun newInstance(
            uri: Uri,
            initialOutput: ConvertOutput = ConvertOutput.DOCX,
            allowedOutputs: Set<ConvertOutput>? = null
        ): ConvertFragment = ConvertFragment().apply {
    // require throws IllegalArgumentException, so newInstance with an empty set or a missing
    // initial output fails right away instead of producing a screen with no valid choice.
    require(allowedOutputs == null || allowedOutputs.isNotEmpty()) {
        "allowedOutputs cannot be empty"
    }
    require(allowedOutputs == null || initialOutput in allowedOutputs) {
        "initialOutput must be included in allowedOutputs"
    }
    arguments = Bundle().apply {
        putString(ARG_URI, uri.toString())
        putString(ARG_OUTPUT, initialOutput.name)
        // When allowedOutputs is null the key is left out entirely, and onViewCreated then passes
        // null to initializeConfiguration.
        allowedOutputs?.let { outputs ->
            putStringArrayList(
                ARG_ALLOWED_OUTPUTS,
                ArrayList(ConvertOutput.entries.filter { it in outputs }.map { it.name })
            )
        }
    }
}
    }
}
