/*
 * Runs a batch format conversion screen: it shows a view model's state (items, target choice,
 * phase and progress) and sends the user's start, cancel, retry and target choices back to that
 * view model. Data flows one way. The state flow is collected while the view is started, and each
 * emission goes through render, which recomputes visibility, texts and button states. Open, share
 * and close actions go to a navigator found on the parent fragment or the activity. Saving copies
 * result files from the app's "converted" directory into Storage Access Framework documents,
 * either one file through a create-document picker or all files into a picked folder, on a single
 * saveJob that keeps saves from overlapping.
 */
package com.sysafen.ezteditor.feature.formatconvert

import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.sysafen.ezteditor.core.common.DocumentAnalytics
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge
import com.sysafen.ezteditor.core.common.SafDocumentNamePolicy
import com.sysafen.ezteditor.core.engine.ConversionTarget
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BatchFormatConvertFragment : Fragment() {

    private val viewModel: BatchFormatConvertViewModel by viewModels()

    private lateinit var adapter: BatchFormatItemAdapter
    /**
     * True once the radio buttons exist in the current view; onDestroyView resets it so a
     * recreated view gets its own buttons.
     */
    private var targetGroupBound = false
    /**
     * Absolute path of the result whose single-save picker is open; while non-null, further single
     * saves are refused, and it is kept in the instance state so the picker result can still be
     * matched after recreation.
     */
    private var pendingSavePath: String? = null
    /**
     * True from launching the folder picker until its result arrives; it blocks a second launch
     * and keeps the Save all button disabled.
     */
    private var saveAllPickerOpen = false
    /**
     * Phase last sent to analytics, so each phase change is reported once even though render runs
     * for every state emission.
     */
    private var lastTrackedPhase: BatchPhase? = null
    /**
     * The one running copy coroutine; it is checked both to refuse new saves and to show the
     * saving label.
     */
    private var saveJob: Job? = null

    /**
     * The input is the suggested file name; the callback gets the chosen document Uri, or null
     * when the user backs out.
     */
    private val saveSingle = registerForActivityResult(
        ActivityResultContracts.CreateDocument("*/*")
    ) { uri -> onSaveSingleResult(uri) }

    /**
     * Launched with no initial location; the callback gets the chosen folder's tree Uri, or null.
     */
    private val saveAll = registerForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri -> onSaveAllResult(uri) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the pending path so a picker result that arrives after recreation can still be
        // tied to its result.
        pendingSavePath = savedInstanceState?.getString(KEY_PENDING_SAVE_PATH)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.formatconvert_batch_fragment, container, false)

    override fun onDestroyView() {
        // Cancelling the job runs its cleanup, which deletes a partly written document; clearing
        // the flags lets a new view start with saving allowed and the target buttons added again.
        saveJob?.cancel()
        saveJob = null
        saveAllPickerOpen = false
        targetGroupBound = false
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written only while a single save is pending.
        pendingSavePath?.let { outState.putString(KEY_PENDING_SAVE_PATH, it) }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = BatchFormatItemAdapter(
            onOpen = ::onOpenResult,
            onSave = ::requestSingleSave,
            onShare = ::onShareResult
        )
        view.findViewById<RecyclerView>(R.id.formatconvert_batch_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@BatchFormatConvertFragment.adapter
            // With no item animator, the frequent list updates during progress are applied without
            // animation.
            itemAnimator = null
        }

        view.findViewById<View>(R.id.formatconvert_batch_close).setOnClickListener(::onCloseClick)
        view.findViewById<View>(R.id.formatconvert_batch_start).setOnClickListener(::onStartClick)
        view.findViewById<View>(R.id.formatconvert_batch_cancel).setOnClickListener(::onCancelClick)
        view.findViewById<View>(R.id.formatconvert_batch_retry).setOnClickListener(::onRetryClick)
        view.findViewById<View>(R.id.formatconvert_batch_save_all).setOnClickListener(::onSaveAllClick)
        view.findViewById<View>(R.id.formatconvert_batch_share_all).setOnClickListener(::onShareAllClick)
        view.findViewById<View>(R.id.formatconvert_batch_done).setOnClickListener(::onDoneClick)

        // Collection runs only while the view is at least STARTED, and restarts on each start, so
        // render gets the current state again and never runs against a stopped view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect(::render)
            }
        }
    }

    private fun onCloseClick(view: View) {
        // With no navigator host, closing falls back to popping this fragment off the back stack.
        navigator()?.closeFormatConversion() ?: parentFragmentManager.popBackStack()
    }

    private fun onStartClick(view: View) {
        DocumentAnalytics.action("batch_format_conversion", "batch_conversion", "start")
        viewModel.start()
    }

    private fun onCancelClick(view: View) { viewModel.cancelAll() }

    private fun onRetryClick(view: View) { viewModel.retryFailed() }

    private fun onSaveAllClick(view: View) {
        // Ignored when nothing succeeded, when the folder picker is already open or when a copy is
        // still running.
        if (viewModel.state.value.results.isEmpty() || saveAllPickerOpen || saveJob?.isActive == true) return
        saveAllPickerOpen = true
        ExternalOpenAdsBridge.pendingOpenAds()
        saveAll.launch(null)
    }

    private fun onShareAllClick(view: View) {
        val results = viewModel.state.value.results
        if (results.isEmpty()) return
        navigator()?.shareConvertedFiles(results) ?: showHostMissing()
    }

    private fun onDoneClick(view: View) {
        navigator()?.closeFormatConversion() ?: parentFragmentManager.popBackStack()
    }

    private fun onOpenResult(result: FormatConvertResult) {
        navigator()?.openConvertedFile(result) ?: showHostMissing()
    }

    private fun onShareResult(result: FormatConvertResult) {
        navigator()?.shareConvertedFile(result) ?: showHostMissing()
    }

    /**
     * The parent fragment is checked before the activity; null when neither implements the
     * interface, and callers then pop the back stack or show a toast.
     */
    private fun navigator(): FormatConvertNavigator? =
        parentFragment as? FormatConvertNavigator ?: activity as? FormatConvertNavigator

    /**
     * Adds one radio button per available target, in the list's order. The tag holds the
     * ConversionTarget so render and the click handler can match it; the checked state is left to
     * render.
     */
    private fun bindTargets(group: RadioGroup, state: BatchFormatUiState) {
        val primary = ContextCompat.getColor(requireContext(), R.color.formatconvert_primary)
        val neutral = ContextCompat.getColor(requireContext(), R.color.formatconvert_outline)
        for (target in state.availableTargets) {
            val radio = MaterialRadioButton(requireContext()).apply {
                id = View.generateViewId()
                tag = target
                text = target.extension.uppercase(Locale.ROOT)
                minHeight = resources.getDimensionPixelSize(R.dimen.formatconvert_touch_target)
                setTextColor(ContextCompat.getColor(context, R.color.formatconvert_text))
                // State sets are matched in order, so checked buttons get the primary color, and
                // the empty set matches every other state with the neutral color.
                buttonTintList = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                    intArrayOf(primary, neutral)
                )
                setPadding(0, 6, 0, 6)
                layoutParams = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                ).apply { marginEnd = resources.getDimensionPixelSize(R.dimen.formatconvert_section_gap) }
                // The click only reports the choice to the view model; the button's checked state
                // follows when render applies the new state.
                setOnClickListener { onTargetFormatClick(this@BatchFormatConvertFragment, it) }
            }
            group.addView(radio)
        }
    }

    /**
     * Recomputes the whole screen from one state. It is also called directly around saves, since
     * saveJob and saveAllPickerOpen are not part of the state but change the Save all button.
     */
    private fun render(state: BatchFormatUiState) {
        trackPhase(state)
        val root = requireView()

        // Radio buttons are added only once per fragment view. Later renders only update their
        // checked and enabled state.
        if (!targetGroupBound) {
            bindTargets(root.findViewById(R.id.formatconvert_batch_target_group), state)
            targetGroupBound = true
        }

        val group = root.findViewById<RadioGroup>(R.id.formatconvert_batch_target_group)
        // A button is checked only when its tag equals the selected target, so a null selection
        // leaves all of them unchecked; all are disabled while the state is busy.
        for (index in 0 until group.childCount) {
            (group.getChildAt(index) as MaterialRadioButton).apply {
                isChecked = tag == state.selectedTarget
                isEnabled = !state.isBusy
            }
        }

        adapter.submitList(state.items)
        root.findViewById<TextView>(R.id.formatconvert_batch_count).text =
            getString(R.string.formatconvert_batch_count, state.items.size)

        val summary = root.findViewById<TextView>(R.id.formatconvert_batch_summary)
        // Each phase has its own summary; in ERROR a null message shows as empty text.
        summary.text = when (state.phase) {
            BatchPhase.READY -> getString(R.string.formatconvert_batch_ready)
            BatchPhase.RUNNING -> getString(
                R.string.formatconvert_batch_running,
                state.completed,
                state.items.size
            )
            BatchPhase.COMPLETE -> getString(
                R.string.formatconvert_batch_complete,
                state.succeeded,
                state.failed,
                state.cancelled
            )
            BatchPhase.CANCELLED -> getString(R.string.formatconvert_batch_cancelled_summary)
            BatchPhase.ERROR -> state.errorMessage.orEmpty()
        }

        // ERROR counts as unfinished, so the progress and target cards stay visible and no
        // completion panel appears.
        val isFinished = state.phase == BatchPhase.COMPLETE || state.phase == BatchPhase.CANCELLED
        val hasSuccessfulResults = state.results.isNotEmpty()
        root.findViewById<View>(R.id.formatconvert_batch_progress_card).visibility =
            if (isFinished) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.formatconvert_batch_target_label).visibility =
            if (isFinished) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.formatconvert_batch_target_card).visibility =
            if (isFinished) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.formatconvert_batch_complete_panel).visibility =
            if (isFinished) View.VISIBLE else View.GONE
        if (isFinished) {
            bindCompletionTone(root, state, hasSuccessfulResults)
        }
        root.findViewById<TextView>(R.id.formatconvert_batch_source_label).setText(
            if (isFinished) R.string.formatconvert_batch_result_label
            else R.string.formatconvert_source_label
        )
        root.findViewById<TextView>(R.id.formatconvert_batch_complete_summary).text =
            getString(
                R.string.formatconvert_batch_complete,
                state.succeeded,
                state.failed,
                state.cancelled
            )

        val save = root.findViewById<MaterialButton>(R.id.formatconvert_batch_save_all)
        // Saving needs at least one result and no copy or folder picker in progress.
        val canSave = hasSuccessfulResults && saveJob?.isActive != true && !saveAllPickerOpen
        save.isEnabled = canSave
        save.alpha = if (canSave) 1f else 0.45f
        save.setText(
            if (saveJob?.isActive == true) R.string.formatconvert_batch_saving
            else R.string.formatconvert_batch_save_all
        )
        root.findViewById<View>(R.id.formatconvert_batch_share_all).apply {
            isEnabled = hasSuccessfulResults
            alpha = if (hasSuccessfulResults) 1f else 0.45f
        }

        // The bar and percent show in RUNNING and COMPLETE, and are hidden in READY, CANCELLED and
        // ERROR.
        val busy = state.phase == BatchPhase.RUNNING || state.phase == BatchPhase.COMPLETE
        root.findViewById<ProgressBar>(R.id.formatconvert_batch_progress).apply {
            visibility = if (busy) View.VISIBLE else View.GONE
            progress = state.progressPercent
        }
        root.findViewById<TextView>(R.id.formatconvert_batch_percent).apply {
            visibility = if (busy) View.VISIBLE else View.GONE
            text = getString(R.string.formatconvert_percent, state.progressPercent)
        }

        root.findViewById<View>(R.id.formatconvert_batch_start).visibility =
            if (state.phase == BatchPhase.READY) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.formatconvert_batch_cancel).visibility =
            if (state.phase == BatchPhase.RUNNING) View.VISIBLE else View.GONE

        root.findViewById<TextView>(R.id.formatconvert_batch_retry).apply {
            // Shown only after the batch ends with something left to redo; for example, COMPLETE
            // with 3 succeeded, 1 failed and 0 cancelled shows it.
            val showRetry = isFinished && (state.failed > 0 || state.cancelled > 0)
            visibility = if (showRetry) View.VISIBLE else View.GONE
            setText(R.string.formatconvert_batch_retry_failed)
        }

    }

    /**
     * Picks the completion panel's colors and texts. A cancelled phase always gives STOPPED. Then
     * no results gives FAILED, any failure or cancellation gives PARTIAL, and otherwise SUCCESS.
     * For example, COMPLETE with no results and 2 failed gives FAILED, and COMPLETE with 2 results
     * and 1 cancelled gives PARTIAL.
     */
    private fun bindCompletionTone(
        root: View,
        state: BatchFormatUiState,
        hasSuccessfulResults: Boolean
    ) {
        val tone = when {
            state.phase == BatchPhase.CANCELLED -> CompletionTone.STOPPED
            !hasSuccessfulResults -> CompletionTone.FAILED
            state.failed > 0 || state.cancelled > 0 -> CompletionTone.PARTIAL
            else -> CompletionTone.SUCCESS
        }
        val panel = root.findViewById<MaterialCardView>(R.id.formatconvert_batch_complete_panel)
        val badge = root.findViewById<View>(R.id.formatconvert_batch_complete_badge)
        val icon = root.findViewById<ImageView>(R.id.formatconvert_batch_complete_icon)
        val step = root.findViewById<TextView>(R.id.formatconvert_batch_complete_step)
        val title = root.findViewById<TextView>(R.id.formatconvert_batch_complete_title)
        val context = requireContext()
        val soft = ContextCompat.getColor(context, tone.softColor)
        val outline = ContextCompat.getColor(context, tone.outlineColor)
        val accent = ContextCompat.getColor(context, tone.accentColor)
        panel.setCardBackgroundColor(soft)
        panel.strokeColor = outline
        // The badge behind the icon takes the soft tone, and the icon and step text take the
        // accent color.
        ViewCompat.setBackgroundTintList(badge, android.content.res.ColorStateList.valueOf(soft))
        icon.imageTintList = ColorStateList.valueOf(accent)
        step.setText(tone.stepText)
        step.setTextColor(accent)
        title.setText(tone.titleText)
    }

    /**
     * Only one single save may wait on the picker at a time. The path is stored rather than the
     * result object so it fits in the saved state and is looked up again in the current results
     * when the picker returns.
     */
    private fun requestSingleSave(result: FormatConvertResult) {
        if (pendingSavePath != null || saveJob?.isActive == true) return
        pendingSavePath = result.absolutePath
        ExternalOpenAdsBridge.pendingOpenAds()
        // The result's display name is offered as the file name in the picker.
        saveSingle.launch(result.displayName)
    }

    private fun onSaveSingleResult(uri: Uri?) {
        // The path is cleared before the checks, so a cancelled picker frees the next request; a
        // path no longer present in the current results saves nothing.
        val sourcePath = pendingSavePath
        pendingSavePath = null
        if (uri == null || sourcePath == null) return
        val result = viewModel.state.value.results.firstOrNull { it.absolutePath == sourcePath }
            ?: return
        copySingleResult(result, uri)
    }

    /**
     * Copies one result file into the picked document on the IO dispatcher and reports the outcome
     * in a toast. The picked document is deleted when the copy fails.
     */
    private fun copySingleResult(result: FormatConvertResult, uri: Uri) {
        if (saveJob?.isActive == true) return
        val appContext = requireContext().applicationContext
        // Only files directly inside filesDir/converted are accepted; see checkedResultFile.
        val allowedRoot = File(appContext.filesDir, "converted")
        // Dispatchers.Main dispatches the body instead of running it at once, so saveJob is
        // already assigned when the first render runs and the button shows the saving label.
        saveJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            try {
                render(viewModel.state.value)
                val saved = withContext(Dispatchers.IO) {
                    // Kept outside runCatching so the failure handler deletes whichever document
                    // exists, the picked one or the one returned by ensureExtension.
                    var destination = uri
                    runCatching {
                        val resultFile = checkedResultFile(allowedRoot, result)
                        // Text after the display name's last dot, such as "pdf" from "report.pdf";
                        // with no dot, the stored file's own extension is used.
                        val extension = result.displayName.substringAfterLast('.', "")
                            .ifBlank { resultFile.extension }
                        destination = SafDocumentNamePolicy.ensureExtension(
                            appContext,
                            uri,
                            extension
                        )
                        val output = appContext.contentResolver.openOutputStream(destination, "w")
                            ?: error("Cannot open destination")
                        output.use { sink ->
                            val written = resultFile.inputStream().use { source -> source.copyTo(sink) }
                            sink.flush()
                            written
                        }
                    }.onFailure { throwable ->
                        if (throwable is CancellationException) {
                            deleteDocumentQuietly(appContext.contentResolver, destination)
                            throw throwable
                        }
                        deleteDocumentQuietly(appContext.contentResolver, destination)
                    }.isSuccess
                }
                // The fragment may have been detached while the copy ran, and requireContext would
                // then throw.
                if (!isAdded) return@launch
                Toast.makeText(
                    requireContext(),
                    if (saved) getString(R.string.formatconvert_batch_saved_count, 1, 1)
                    else getString(R.string.formatconvert_batch_save_error),
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                // saveJob is cleared only if it still refers to this coroutine, and render then
                // restores the Save all button.
                if (saveJob === coroutineContext[Job]) saveJob = null
                if (isAdded && view != null) render(viewModel.state.value)
            }
        }
    }

    private fun onSaveAllResult(treeUri: Uri?) {
        // Cleared first so the button becomes usable again even when the picker was dismissed.
        saveAllPickerOpen = false
        if (treeUri == null) return
        saveAllResults(treeUri)
    }

    private fun saveAllResults(treeUri: Uri) {
        // The result list is read once here, so state changes during the copy do not alter this
        // batch or its total.
        val results = viewModel.state.value.results
        if (results.isEmpty() || saveJob?.isActive == true) return
        val appContext = requireContext().applicationContext
        val allowedRoot = File(appContext.filesDir, "converted")
        saveJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            try {
                render(viewModel.state.value)
                val saved = withContext(Dispatchers.IO) {
                    copyResultsToTree(appContext.contentResolver, allowedRoot, treeUri, results)
                }
                if (!isAdded) return@launch
                Toast.makeText(
                    requireContext(),
                    if (saved > 0) getString(R.string.formatconvert_batch_saved_count, saved, results.size)
                    else getString(R.string.formatconvert_batch_save_error),
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                if (saveJob === coroutineContext[Job]) saveJob = null
                if (isAdded && view != null) render(viewModel.state.value)
            }
        }
    }

    /** Copies validated internal results, deleting incomplete SAF documents on failure. */
    private fun copyResultsToTree(
        resolver: android.content.ContentResolver,
        allowedRoot: File,
        treeUri: Uri,
        results: List<FormatConvertResult>
    ): Int {
        // Counts documents fully written; each result is tried on its own, so one failure does not
        // stop the rest.
        var saved = 0
        // createDocument needs the document Uri of the tree's root, not the tree Uri itself.
        val parentUri = DocumentsContract.buildDocumentUriUsingTree(
            treeUri,
            DocumentsContract.getTreeDocumentId(treeUri)
        )
        for (result in results) {
            var outputUri: Uri? = null
            runCatching {
                val resultFile = checkedResultFile(allowedRoot, result)
                // Keeps only the part after the last slash or backslash, capped at 240 characters,
                // with a fallback when blank; for example "a/b\c.docx" becomes "c.docx".
                val safeName = result.displayName
                    .substringAfterLast('/')
                    .substringAfterLast('\\')
                    .take(240)
                    .ifBlank { "converted-file" }
                val destinationUri = DocumentsContract.createDocument(
                    resolver,
                    parentUri,
                    result.mimeType,
                    safeName
                ) ?: error("Cannot create destination")
                // Recorded once the document exists, so a later failure deletes it; failures
                // before creation leave nothing to delete.
                outputUri = destinationUri
                val output = resolver.openOutputStream(destinationUri, "w")
                    ?: error("Cannot open destination")
                output.use { sink ->
                    resultFile.inputStream().use { source -> source.copyTo(sink) }
                    sink.flush()
                }
                // Counted only after the stream has been closed without error.
                saved++
            }.onFailure { throwable ->
                outputUri?.let { uri -> deleteDocumentQuietly(resolver, uri) }
                // Rethrowing cancellation ends the loop and the whole copy.
                if (throwable is CancellationException) {
                    throw throwable
                }
            }
        }
        return saved
    }

    /**
     * Both paths are made canonical, resolving ".." and symbolic links, before the file must sit
     * directly in the root, be a regular file and be non-empty. For example, converted/x.pdf
     * passes but converted/sub/x.pdf fails, since its parent is sub. The require failure is caught
     * by the callers' runCatching.
     */
    private fun checkedResultFile(allowedRoot: File, result: FormatConvertResult): File {
        val root = allowedRoot.canonicalFile
        val file = File(result.absolutePath).canonicalFile
        require(file.parentFile == root && file.isFile && file.length() > 0) {
            "Result file is unavailable"
        }
        return file
    }

    private fun deleteDocumentQuietly(resolver: android.content.ContentResolver, uri: Uri) {
        // Any failure to delete, including a provider that cannot delete, is ignored.
        runCatching { DocumentsContract.deleteDocument(resolver, uri) }
    }

    private fun showHostMissing() {
        Toast.makeText(requireContext(), R.string.formatconvert_host_missing, Toast.LENGTH_SHORT).show()
    }

    /**
     * READY and RUNNING are not reported. COMPLETE reports "failed" with no results, "success"
     * with none failed or cancelled, and "partial" otherwise; the target type is empty when
     * nothing is selected.
     */
    private fun trackPhase(state: BatchFormatUiState) {
        if (lastTrackedPhase == state.phase) return
        lastTrackedPhase = state.phase
        val targetType = state.selectedTarget?.extension.orEmpty()
        when (state.phase) {
            BatchPhase.COMPLETE -> DocumentAnalytics.result(
                "batch_conversion",
                "convert",
                if (state.results.isEmpty()) "failed"
                else if (state.failed == 0 && state.cancelled == 0) "success" else "partial",
                targetType
            )
            BatchPhase.CANCELLED -> DocumentAnalytics.result(
                "batch_conversion",
                "convert",
                "cancelled",
                targetType
            )
            BatchPhase.ERROR -> DocumentAnalytics.result(
                "batch_conversion",
                "convert",
                "failed",
                targetType
            )
            BatchPhase.READY, BatchPhase.RUNNING -> Unit
        }
    }

    /**
     * Resource ids for the completion panel's colors and texts, one set per outcome; FAILED uses
     * the general outline color instead of a tone-specific one.
     */
    enum class CompletionTone(
        val softColor: Int,
        val outlineColor: Int,
        val accentColor: Int,
        val stepText: Int,
        val titleText: Int
    ) {
        SUCCESS(
            R.color.formatconvert_success_soft,
            R.color.formatconvert_success_outline,
            R.color.formatconvert_success,
            R.string.formatconvert_batch_complete_step,
            R.string.formatconvert_batch_complete_title
        ),
        PARTIAL(
            R.color.formatconvert_warning_soft,
            R.color.formatconvert_warning_outline,
            R.color.formatconvert_warning,
            R.string.formatconvert_batch_partial_step,
            R.string.formatconvert_batch_partial_title
        ),
        FAILED(
            R.color.formatconvert_error_soft,
            R.color.formatconvert_outline,
            R.color.formatconvert_error,
            R.string.formatconvert_batch_failed_step,
            R.string.formatconvert_batch_failed_title
        ),
        STOPPED(
            R.color.formatconvert_warning_soft,
            R.color.formatconvert_warning_outline,
            R.color.formatconvert_warning,
            R.string.formatconvert_batch_stopped_step,
            R.string.formatconvert_batch_stopped_title
        )
    }

    companion object {
        /**
         * Bundle key for pendingSavePath.
         */
        private const val KEY_PENDING_SAVE_PATH = "formatconvert.pending_save_path"

        // The picker results and item actions, as steps the Java callback tables
        // (BatchFormatSaveResultCallback, BatchFormatResultHandler) run.

        /** The single-file save picker's result (null when cancelled). */
        @JvmStatic
        fun onSaveSingleResult(fragment: BatchFormatConvertFragment, uri: Uri?) = fragment.onSaveSingleResult(uri)

        /** The save-all folder picker's result (null when cancelled). */
        @JvmStatic
        fun onSaveAllResult(fragment: BatchFormatConvertFragment, uri: Uri?) = fragment.onSaveAllResult(uri)

        /** An item's open action. */
        @JvmStatic
        fun onResultOpen(fragment: BatchFormatConvertFragment, result: FormatConvertResult) = fragment.onOpenResult(result)

        /** An item's share action. */
        @JvmStatic
        fun onResultShare(fragment: BatchFormatConvertFragment, result: FormatConvertResult) = fragment.onShareResult(result)

        /** The close button (the click table's back). */
        @JvmStatic
        fun onBackClick(fragment: BatchFormatConvertFragment, view: View) = fragment.onCloseClick(view)

        /** A target button: reports the target in its tag as the choice for every item. */
        @JvmStatic
        fun onTargetFormatClick(fragment: BatchFormatConvertFragment, view: View) {
            // The tag set in bindTargets is cast back to a ConversionTarget; the new selection
            // then reaches the buttons through render.
            fragment.viewModel.selectTarget(view.tag as ConversionTarget)
        }

        /** The start button. */
        @JvmStatic
        fun onStartClick(fragment: BatchFormatConvertFragment, view: View) = fragment.onStartClick(view)

        /** The cancel button. */
        @JvmStatic
        fun onCancelClick(fragment: BatchFormatConvertFragment, view: View) = fragment.onCancelClick(view)

        /**
         * Builds the fragment with its sources and the allowed output extensions packed into its
         * arguments by FormatConvertArgs.batch.
         */
        fun newInstance(
            sources: List<BatchSource>,
            allowedOutputExtensions: Collection<String>
        ): BatchFormatConvertFragment {
            return BatchFormatConvertFragment().apply {
                arguments = FormatConvertArgs.batch(
                    sources = sources,
                    allowedOutputExtensions = allowedOutputExtensions
                )
            }
        }
    }
}
