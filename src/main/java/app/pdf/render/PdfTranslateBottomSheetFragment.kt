/*
 * Shows a bottom sheet that runs PdfTranslationQueue on a snapshot PDF, then lets the user open,
 * save or share the output. onCreate reads the snapshot path and title from arguments and restores
 * the languages, page range and any earlier result from saved state. onCreateDialog binds the
 * views and shows either the result or the config panel. startTranslation reports progress and
 * ends in the success or error panel, and showPanel keeps one of four panels visible. onDestroy
 * deletes the snapshot unless the activity is only changing configuration.
 */
package app.pdf.render

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import com.synedor.documentreader.wordoffice.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.sysafen.ezteditor.feature.smartactions.AiBottomSheetDialogFragment
import com.sysafen.ezteditor.feature.smartactions.AiOfficeLanguageCatalog
import com.sysafen.ezteditor.feature.smartactions.AiPageRange
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.Locale

/**
 * Bottom sheet that translates a PDF snapshot and offers the translated file to open,
 * save or share. The source language defaults to auto-detect.
 */
class PdfTranslateBottomSheetFragment : AiBottomSheetDialogFragment() {

    /**
     * Set in onCreate, so reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var snapshotFile: File
    private lateinit var sourceTitle: String
    /**
     * These views are bound only in onCreateDialog, so showConfigState, showResult, showProgress
     * and showPanel must not run before the dialog is created.
     */
    private lateinit var configPanel: View
    private lateinit var progressPanel: View
    private lateinit var errorPanel: View
    private lateinit var successPanel: View
    private lateinit var primaryButton: MaterialButton
    private lateinit var resultActions: View
    private lateinit var progressTitle: TextView
    private lateinit var progressMessage: TextView
    private lateinit var errorMessage: TextView
    private lateinit var resultName: TextView
    private lateinit var resultDetails: TextView
    /**
     * Null means auto-detect; it is saved as an empty tag and read back as null.
     */
    @JvmField var sourceLanguage: Language? = null
    /**
     * onCreate replaces this with the saved tag when it resolves, and otherwise with
     * pickTargetLanguage again.
     */
    @JvmField var targetLanguage: Language = pickTargetLanguage()
    private var pageRange: AiPageRange? = null
    /**
     * Set once a run succeeds or a saved result is restored; the open, save and share actions do
     * nothing while it is null.
     */
    @JvmField var result: PdfTranslationResult? = null

    /**
     * Builds a content URI for the output through the authority packageName + ".fileprovider";
     * null when there is no result. requireContext throws if the fragment is detached.
     */
    val resultUri get() = result?.let { r ->
        FileProvider.getUriForFile(
            requireContext(),
            "${requireContext().packageName}.fileprovider",
            r.outputFile,
        )
    }

    // Copies the translated PDF to the location the user picked.
    @JvmField val pickPdfLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument(MIME_PDF),
    ) { target ->
        val done = result
        // A cancelled picker gives a null target, and without a finished result there is nothing
        // to copy.
        if (target != null && done != null) {
            val resolver = requireContext().contentResolver
            // The copy runs on the IO dispatcher inside lifecycleScope, so it stops if the
            // fragment is destroyed. runCatching catches any I/O error, and no UI reports it.
            lifecycleScope.launch(Dispatchers.IO) {
                runCatching {
                    // openOutputStream may return null, in which case nothing is copied.
                    resolver.openOutputStream(target)?.use { output ->
                        done.outputFile.inputStream().use { input -> input.copyTo(output) }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        snapshotFile = File(requireArguments().getString(ARG_SNAPSHOT_PATH).orEmpty())
        // A missing or blank title falls back to Document.pdf.
        sourceTitle = requireArguments().getString(ARG_SOURCE_TITLE).orEmpty().ifBlank { "Document.pdf" }
        // An empty saved tag means auto-detect was chosen, so it is filtered out before lookup and
        // the source stays null.
        sourceLanguage = savedInstanceState?.getString(STATE_SOURCE_LANGUAGE)
            ?.takeIf { it.isNotBlank() }
            ?.let { tag -> findLanguage(tag) }
        // If no tag was saved or findLanguage returns null, pickTargetLanguage supplies the
        // default.
        targetLanguage = savedInstanceState?.getString(STATE_TARGET_LANGUAGE)
            ?.let { tag -> findLanguage(tag) }
            ?: pickTargetLanguage()
        // Missing keys read as 0, which fails the range check below.
        val saveFrom = savedInstanceState?.getInt(STATE_FROM_PAGE, 0) ?: 0
        val saveTo = savedInstanceState?.getInt(STATE_TO_PAGE, 0) ?: 0
        // Example: saved 3 and 5 restores pages 3 to 5; 0 and 0, or 5 and 3, gives null.
        pageRange = if (saveFrom > 0 && saveTo >= saveFrom) AiPageRange(saveFrom, saveTo) else null
        // The result is rebuilt only if the saved path is still a regular file. Its target
        // language comes from the restored targetLanguage, not from a saved value, and missing
        // counts read as 0.
        result = savedInstanceState?.getString(STATE_OUTPUT_PATH)?.let { path ->
            File(path).takeIf(File::isFile)?.let { file ->
                PdfTranslationResult(
                    outputFile = file,
                    sourceLanguage = savedInstanceState.getString(STATE_RESULT_SOURCE).orEmpty(),
                    targetLanguage = targetLanguage.tag,
                    pageCount = savedInstanceState.getInt(STATE_RESULT_PAGES),
                    segmentCount = savedInstanceState.getInt(STATE_RESULT_SEGMENTS),
                    changedSegmentCount = savedInstanceState.getInt(STATE_RESULT_CHANGED),
                    server = savedInstanceState.getString(STATE_RESULT_SERVER).orEmpty(),
                )
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        val root = dialog.layoutInflater.inflate(R.layout.pdf_translate_bottom_sheet, null, false)
        root.findViewById<TextView>(R.id.pdf_translate_source_title).text = sourceTitle
        root.findViewById<View>(R.id.pdf_translate_close).setOnClickListener { dialog.dismiss() }
        root.findViewById<View>(R.id.pdf_translate_simple_description).visibility = View.VISIBLE
        root.findViewById<View>(R.id.pdf_translate_simple_highlights).visibility = View.VISIBLE
        root.findViewById<View>(R.id.pdf_translate_detailed_scope).visibility = View.GONE
        root.findViewById<View>(R.id.pdf_translate_detailed_notice).visibility = View.GONE
        // These bindings must happen before the showResult or showConfigState call at the end of
        // this method.
        configPanel = root.findViewById(R.id.pdf_translate_config)
        progressPanel = root.findViewById(R.id.pdf_translate_progress_panel)
        errorPanel = root.findViewById(R.id.pdf_translate_error_panel)
        successPanel = root.findViewById(R.id.pdf_translate_success_panel)
        primaryButton = root.findViewById(R.id.pdf_translate_primary)
        resultActions = root.findViewById(R.id.pdf_translate_result_actions)
        progressTitle = root.findViewById(R.id.pdf_translate_progress_title)
        progressMessage = root.findViewById(R.id.pdf_translate_progress_message)
        errorMessage = root.findViewById(R.id.pdf_translate_error_message)
        resultName = root.findViewById(R.id.pdf_translate_result_name)
        resultDetails = root.findViewById(R.id.pdf_translate_result_details)
        val sourceLanguageInput = root.findViewById<AutoCompleteTextView>(R.id.pdf_translate_source_language)
        val targetLanguageInput = root.findViewById<AutoCompleteTextView>(R.id.pdf_translate_target_language)
        // The leading null stands for auto-detect, so adapter positions match indices in this list
        // one to one.
        val sourceLanguages = listOf<Language?>(null) + languageOptions
        sourceLanguageInput.setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, sourceLanguages.map { it?.localizedLanguageName() ?: getString(R.string.chrome_translate_auto_detect) }))
        // Passing false to setText keeps the dropdown from filtering on the new text.
        sourceLanguageInput.setText(sourceLanguage?.localizedLanguageName() ?: getString(R.string.chrome_translate_auto_detect), false)
        // Position 0 is auto-detect (null); the languages follow in catalog order.
        sourceLanguageInput.setOnItemClickListener { _, _, position, _ ->
            sourceLanguage = sourceLanguages.getOrNull(position)
        }
        // languageOptions has no auto-detect entry, so positions index it directly.
        targetLanguageInput.setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, languageOptions.map { it.localizedLanguageName() }))
        targetLanguageInput.setText(targetLanguage.localizedLanguageName(), false)
        targetLanguageInput.setOnItemClickListener { _, _, position, _ -> targetLanguage = languageOptions[position] }
        root.findViewById<View>(R.id.pdf_translate_open).setOnClickListener {
            // Grants the viewer read access to the URI. startActivity throws
            // ActivityNotFoundException if no app can view a PDF.
            resultUri?.let { startActivity(Intent(Intent.ACTION_VIEW).apply { setDataAndType(it, MIME_PDF); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }) }
        }
        // The output file's name becomes the suggested name in the system save dialog.
        root.findViewById<View>(R.id.pdf_translate_save_as).setOnClickListener { result?.let { pickPdfLauncher.launch(it.outputFile.name) } }
        root.findViewById<View>(R.id.pdf_translate_share).setOnClickListener {
            resultUri?.let {
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = MIME_PDF
                    putExtra(Intent.EXTRA_STREAM, it)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // A null title gives the chooser its default title.
                startActivity(Intent.createChooser(send, null))
            }
        }
        dialog.setContentView(root)
        // Stretch the sheet over the activity's content area and keep it expanded.
        dialog.setOnShowListener {
            val activityView = requireActivity().findViewById<View>(android.R.id.content)
            // Uses the content view's height, or the screen height when the view is missing or not
            // yet laid out (height 0).
            val fullHeight = activityView?.height?.takeIf { value -> value > 0 }
                ?: requireContext().resources.displayMetrics.heightPixels
            // Bottom edge in screen coordinates: the y from getLocationOnScreen plus the view's
            // height.
            val activityBottom = activityView?.let { view ->
                IntArray(2).also(view::getLocationOnScreen)[1] + view.height
            } ?: fullHeight
            (root.parent as? View)?.let { sheetView ->
                sheetView.updateLayoutParams {
                    height = fullHeight
                }
                BottomSheetBehavior.from(sheetView).run {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    // expandedOffset only takes effect when fitToContents is false.
                    isFitToContents = false
                    // The offset is fullHeight minus the content's bottom edge. It is 0 when the
                    // content view is missing or starts at the top of the screen.
                    expandedOffset = fullHeight - activityBottom
                    // Never dismiss on a drag or settle — only an explicit X.
                    setHideable(false)
                }
            }
        }
        // A restored result goes straight to the success panel; otherwise the config panel and
        // start button are shown.
        result?.let(::showResult) ?: showConfigState()
        return dialog
    }

    /**
     * Rebinds the start button on each call, so its text and listener are in place before any run
     * begins.
     */
    fun showConfigState() {
        showPanel(configPanel)
        primaryButton.visibility = View.VISIBLE
        primaryButton.setText(R.string.chrome_translate_start)
        primaryButton.isEnabled = true
        primaryButton.setOnClickListener { startTranslation() }
        resultActions.visibility = View.GONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Auto-detect is written as an empty string, which onCreate maps back to null.
        outState.putString(STATE_SOURCE_LANGUAGE, sourceLanguage?.tag.orEmpty())
        outState.putString(STATE_TARGET_LANGUAGE, targetLanguage.tag)
        // Page keys are written only for a non-null range; without them onCreate reads 0 and
        // restores null.
        pageRange?.let { range ->
            outState.putInt(STATE_FROM_PAGE, range.fromPage)
            outState.putInt(STATE_TO_PAGE, range.toPage)
        }
        // Only the path and metadata are saved, so the output file must still exist for onCreate
        // to restore the result. Its target language is taken from STATE_TARGET_LANGUAGE.
        result?.let { done ->
            outState.putString(STATE_OUTPUT_PATH, done.outputFile.absolutePath)
            outState.putString(STATE_RESULT_SOURCE, done.sourceLanguage)
            outState.putInt(STATE_RESULT_PAGES, done.pageCount)
            outState.putInt(STATE_RESULT_SEGMENTS, done.segmentCount)
            outState.putInt(STATE_RESULT_CHANGED, done.changedSegmentCount)
            outState.putString(STATE_RESULT_SERVER, done.server)
        }
    }

    override fun onDestroy() {
        // During a configuration change the new instance reads the same path from its arguments,
        // so the file is kept. A null activity counts as not changing, so the file is deleted.
        if (activity?.isChangingConfigurations != true && snapshotFile.exists()) snapshotFile.delete()
        super.onDestroy()
    }

    private fun showProgress(progress: PdfTranslationProgress) {
        // canUpdateAiUi comes from the base class; when it is false the views are left untouched.
        if (!canUpdateAiUi) return
        showPanel(progressPanel)
        primaryButton.visibility = View.GONE
        resultActions.visibility = View.GONE
        progressTitle.setText(R.string.chrome_translate_preflight)
        progressMessage.text = when (progress.stage) {
            // Example: current 2 and total 5 fill the per-page string with 2 and 5; a total of 0
            // shows the plain preflight text.
            TranslationPhase.PREFLIGHT -> if (progress.total > 0) {
                getString(R.string.chrome_translate_progress_page, progress.current, progress.total)
            } else {
                getString(R.string.chrome_translate_preflight)
            }
            TranslationPhase.DETECTING -> getString(R.string.chrome_translate_detecting)
            TranslationPhase.TRANSLATING -> getString(R.string.chrome_translate_sending)
            TranslationPhase.APPLYING -> getString(
                R.string.chrome_translate_applying,
                progress.current.coerceAtMost(progress.total),
                progress.total,
            )
            TranslationPhase.SAVING -> getString(R.string.chrome_translate_saving)
            TranslationPhase.VERIFYING -> getString(R.string.chrome_translate_verifying)
        }
    }

    private fun showResult(translated: PdfTranslationResult) {
        showPanel(successPanel)
        resultName.text = translated.outputFile.name
        // A blank server name is replaced by a fixed service label.
        val service = translated.server.ifBlank { "AI Office" }
        // The format arguments are changed segments, total segments, pages, source name, target
        // name and service, in this order.
        resultDetails.text = getString(
            R.string.chrome_translate_result_details,
            translated.changedSegmentCount,
            translated.segmentCount,
            translated.pageCount,
            displayLanguageName(translated.sourceLanguage),
            displayLanguageName(translated.targetLanguage),
            service,
        )
        primaryButton.visibility = View.GONE
        resultActions.visibility = View.VISIBLE
    }

    private fun showPanel(target: View) {
        // Uses identity comparison, so exactly one panel is visible when target is one of the
        // four, and none otherwise.
        configPanel.visibility = if (target === configPanel) View.VISIBLE else View.GONE
        progressPanel.visibility = if (target === progressPanel) View.VISIBLE else View.GONE
        errorPanel.visibility = if (target === errorPanel) View.VISIBLE else View.GONE
        successPanel.visibility = if (target === successPanel) View.VISIBLE else View.GONE
    }

    fun startTranslation() {
        // Preflight with a total of 0 shows the plain preflight text before the queue reports
        // anything.
        showProgress(PdfTranslationProgress(TranslationPhase.PREFLIGHT, 0, 0))
        lifecycleScope.launch {
            runCatching {
                PdfTranslationQueue.run(snapshotFile, sourceLanguage, targetLanguage, pageRange) { progress ->
                    showProgress(progress)
                }
            }.onSuccess { translated ->
                result = translated
                if (canUpdateAiUi) showResult(translated)
            }.onFailure { error ->
                if (canUpdateAiUi) {
                    showPanel(errorPanel)
                    // The button keeps the start text and listener from showConfigState, so
                    // tapping it begins a new run.
                    primaryButton.visibility = View.VISIBLE
                    // Falls back to a generic failure string when the exception has no message.
                    errorMessage.text = error.message ?: getString(R.string.chrome_translate_failed)
                }
            }
        }
    }

    companion object {
        private const val MIME_PDF = "application/pdf"

        /**
         * The two ARG keys are read from the fragment arguments. The STATE keys are written in
         * onSaveInstanceState and read in onCreate.
         */
        private const val ARG_SNAPSHOT_PATH = "snapshot_path"
        private const val ARG_SOURCE_TITLE = "source_title"
        private const val STATE_SOURCE_LANGUAGE = "source_language"
        private const val STATE_TARGET_LANGUAGE = "target_language"
        private const val STATE_FROM_PAGE = "from_page"
        private const val STATE_TO_PAGE = "to_page"
        private const val STATE_OUTPUT_PATH = "output_path"
        private const val STATE_RESULT_SOURCE = "result_source"
        private const val STATE_RESULT_PAGES = "result_pages"
        private const val STATE_RESULT_SEGMENTS = "result_segments"
        private const val STATE_RESULT_CHANGED = "result_changed"
        private const val STATE_RESULT_SERVER = "result_server"
        /**
         * Built once when the class loads, from the catalog. Each entry takes the catalog code,
         * its translateName and its display name for the vi locale.
         */
        @JvmField
        val languageOptions: ArrayList<Language> = AiOfficeLanguageCatalog.translationLanguages.mapTo(ArrayList()) { language ->
            Language(
                language.code,
                language.translateName,
                AiOfficeLanguageCatalog.displayName(language, Locale.forLanguageTag("vi")),
            )
        }

        /**
         * Only a Vietnamese device language picks vi. Every other locale gets
         * en.
         */
        private fun Language.localizedLanguageName(): String =
            if (Locale.getDefault().language.equals("vi", ignoreCase = true))
                vi
            else
                en

        /**
         * Looks the tag up in the catalog first, then asks Locale for a display name in the device
         * locale. When that name is blank, the raw tag itself is returned.
         */
        private fun displayLanguageName(tag: String): String =
            findLanguage(tag)?.localizedLanguageName()
                ?: Locale.forLanguageTag(tag)
                    .getDisplayLanguage(Locale.getDefault())
                    .takeIf { it.isNotBlank() }
                    ?: tag
    }
}
