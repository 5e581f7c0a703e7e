/*
 * Shows a grid of conversion tools, filters it by category and search text, and turns a tool tap
 * into a document picker whose chosen files are checked and then handed to a host navigator. A
 * selection is carried in three steps: launchPicker records the tool in the view model, the picker
 * callback stores the picked URIs there, and processPendingSelection reads both back in one
 * coroutine that takes read permission, reads metadata, validates and dispatches. Because the
 * pending tool and URIs live in the view model, a recreated view picks them up again after its
 * first layout. processingJob allows one run at a time, and the Batch tool may need a rewarded
 * grant before its picker opens.
 */
package com.sysafen.ezteditor.feature.tools

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import com.sysafen.ezteditor.core.common.DocumentAnalytics
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge
import com.sysafen.ezteditor.core.common.ZensaTor
import com.sysafen.ezteditor.core.common.ZensaTorOwner
import com.sysafen.ezteditor.core.common.RewardedAccessOwner
import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import com.sysafen.ezteditor.core.ui.NativeAdSlotView

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ToolsFragment : Fragment() {
    private val viewModel: ToolsViewModel by viewModels()
    /**
     * The coroutine of the current selection run, or null; while it is active, launchPicker and
     * processPendingSelection return at once, and the run clears this field in its finally only if
     * it is still the stored job.
     */
    private var processingJob: Job? = null

    /**
     * Registered in a field initializer because result launchers must be registered before the
     * fragment is created; a cancelled pick arrives as null and is passed on as an empty list,
     * which onPickerResult treats as a cancel.
     */
    private val openSingle = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        onPickerResult(if (uri == null) emptyList() else listOf(uri))
    }

    /**
     * A cancelled multi-pick arrives as an empty list and takes the same cancel path in
     * onPickerResult.
     */
    private val openMultiple = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        onPickerResult(uris)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.tools_fragment, container, false)

    override fun onDestroyView() {
        // Cancelling stops a run tied to this view; the run's finally then checks view before
        // touching the overlay and clears processingJob only if it is still that job.
        processingJob?.cancel()
        processingJob = null
        // The ad slot is cleared before super.onDestroyView, while the view can still be reached.
        view?.findViewById<NativeAdSlotView>(R.id.tools_native_ad)?.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Declared before it is assigned so the category and query lambdas passed to the
        // constructor can redraw through the adapter itself; the companion's matching handlers
        // receive it through a holder.
        lateinit var adapter: ToolCardAdapter
        adapter = ToolCardAdapter(
            onToolClick = { tool ->
                if (tool.id == ConversionToolId.BATCH) {
                    // Batch goes through the rewarded-access check first; every other tool opens
                    // its picker at once.
                    requestBatchAccessThenOpen()
                } else {
                    launchPicker(tool)
                }
            },
            onCategoryChanged = { category ->
                if (viewModel.category != category) {
                    viewModel.setCategory(category)
                    renderTools(adapter)
                }
            },
            onQueryChanged = { query ->
                if (viewModel.query != query) {
                    viewModel.setQuery(query)
                    renderTools(adapter)
                }
            },
            onFeaturedClick = { launchPicker(ConversionToolCatalog.get(ConversionToolId.PDF_DOCUMENT)) },
            onImagesClick = { navigator()?.openImagesToPdfFromTools() ?: showNotConnected() },
            onScanClick = { navigator()?.openScannerFromTools() ?: showNotConnected() },
        )

        val list = view.findViewById<RecyclerView>(R.id.tools_list)
        val columns = 2
        list.layoutManager = GridLayoutManager(requireContext(), columns).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Each lookup asks the adapter for the view type at that position, so spans follow
                // the list last submitted: two tool cards share a row, while quick actions,
                // featured, filters, section and empty rows take both columns.
                override fun getSpanSize(position: Int): Int {
                    // View type 5 is a single tool card; every other row spans the full width
                    return when (adapter.getItemViewType(position)) {
                        5 -> 1
                        else -> columns
                    }
                }
            }
        }
        list.adapter = adapter
        // With no item animator, resubmitting the list on each filter change runs no item
        // animations.
        list.itemAnimator = null
        list.setHasFixedSize(false)
        // Up to eight recycled holders of view type 5, the tool card, are kept in the pool.
        list.recycledViewPool.setMaxRecycledViews(5, 8)
        renderTools(adapter)
        // Launched in the view's lifecycle scope, so the ad load is cancelled if the view is
        // destroyed during the 350 ms delay.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(350)
            view.findViewById<NativeAdSlotView>(R.id.tools_native_ad).load(
                findNativeProvider(),
                "native_tools_catalog",
            )
        }
        // A pending selection, for example one kept across view recreation, is processed only
        // after layout; if layout is still due, a listener removes itself on the first layout pass
        // and then processes once.
        if (view.isLaidOut && !view.isLayoutRequested) {
            processPendingSelection()
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    unused: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    view.removeOnLayoutChangeListener(this)
                    processPendingSelection()
                }
            })
        }
    }

    private fun findNativeProvider(): ZensaTor? {
        // The hosting activity is checked first, then the application context; the result is null
        // when neither implements ZensaTorOwner.
        val owner = activity as? ZensaTorOwner
            ?: context?.applicationContext as? ZensaTorOwner
        return owner?.zensaTor
    }

    private fun renderTools(adapter: ToolCardAdapter) {
        // The catalog filter gives the tools matching query and category; Batch is then tested by
        // its own rule below and, when it matches, appended at the end.
        val filtered = ConversionToolCatalog.filter(
            requireContext(),
            viewModel.query,
            viewModel.category,
        ).toMutableList()
        val batch = ConversionToolCatalog.get(ConversionToolId.BATCH)
        val normalizedQuery = viewModel.query.trim().lowercase()
        val matchesCategory = viewModel.category == ToolCategory.ALL || viewModel.category in batch.categories
        // An empty query matches; otherwise the trimmed, lowercased query must be a substring of
        // Batch's title, description, footer or a fixed keyword string, so a query of " ODF "
        // becomes "odf" and matches through that string.
        val matchesSearch = normalizedQuery.isEmpty() || listOf(
            getString(batch.titleRes),
            getString(batch.descriptionRes),
            getString(batch.footerRes),
            "pdf office hancom odf",
        ).any { field -> field.lowercase().contains(normalizedQuery) }
        if (matchesCategory && matchesSearch) filtered += batch
        // Three fixed rows always lead: quick actions, featured, then the search filters showing
        // the current query and category.
        val rows = mutableListOf<ToolListItem>(
            ToolListItem.QuickActions,
            ToolListItem.Featured,
            ToolListItem.SearchFilters(viewModel.query, viewModel.category),
        )
        if (filtered.isEmpty()) {
            rows += ToolListItem.Empty
        } else {
            // For example, three filtered tools give seven rows: the three fixed ones, Section(3),
            // then three Tool rows; no tools give the fixed rows plus Empty.
            rows += ToolListItem.Section(filtered.size)
            rows += filtered.map { tool -> ToolListItem.Tool(tool) }
        }
        adapter.submitList(rows)
    }

    private fun requestBatchAccessThenOpen() {
        // With no provider, or an existing "batch_conversion" grant, the picker opens directly;
        // otherwise a dialog offers a rewarded ad, and cancelling it does nothing.
        val provider = activity as? RewardedAccessOwner
            ?: context?.applicationContext as? RewardedAccessOwner
        if (provider == null) {
            launchPicker(ConversionToolCatalog.get(ConversionToolId.BATCH))
            return
        }
        if (provider.hasRewardedAccess("batch_conversion")) {
            launchPicker(ConversionToolCatalog.get(ConversionToolId.BATCH))
            return
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.tools_reward_dialog_title)
            .setMessage(R.string.tools_reward_dialog_body)
            .setNegativeButton(R.string.tools_reward_cancel, null)
            .setPositiveButton(R.string.tools_reward_watch) { _, _ ->
                provider.requestRewardedAccess(
                    requireActivity(),
                    "batch_conversion",
                    {
                        // The grant and failure callbacks may come after the fragment is detached,
                        // so both check isAdded before using it.
                        if (isAdded) launchPicker(ConversionToolCatalog.get(ConversionToolId.BATCH))
                    },
                    {
                        if (isAdded) Toast.makeText(requireContext(), R.string.tools_reward_unavailable, Toast.LENGTH_SHORT).show()
                    },
                )
            }
            .show()
    }

    private fun launchPicker(tool: ConversionTool) {
        // Ignored while a run is active, so a new pick cannot start during processing.
        if (processingJob?.isActive == true) return
        DocumentAnalytics.action("office_tools", "conversion", tool.id.stableId)
        // The tool is recorded as pending before the picker opens, so the result callback and a
        // recreated view know which tool the files are for.
        viewModel.beginSelection(tool.id)
        ExternalOpenAdsBridge.pendingOpenAds()
        // allowsMultiple chooses the launcher; both receive the tool's accepted MIME types as the
        // picker filter.
        if (tool.allowsMultiple) openMultiple.launch(tool.acceptedMimeTypes) else {
            openSingle.launch(tool.acceptedMimeTypes)
        }
    }

    private fun onPickerResult(uris: List<Uri>) {
        // An empty result is a cancel: clearing the pending tool keeps a later layout pass from
        // processing a stale selection.
        if (uris.isEmpty()) {
            viewModel.clearPendingSelection()
            return
        }
        // URIs are kept as strings in the view model and turned back into Uri objects by
        // processPendingSelection.
        viewModel.storePickedUris(uris.map(Uri::toString))
        processPendingSelection()
    }

    private fun processPendingSelection() {
        // Nothing happens without a view, a pending tool or stored URIs, so after a cancel or a
        // finished run a later call does nothing.
        if (processingJob?.isActive == true || view == null) return
        val toolId = viewModel.pendingTool ?: return
        val rawUris = viewModel.pendingUris.takeIf(List<String>::isNotEmpty) ?: return
        val tool = ConversionToolCatalog.get(toolId)
        val uris = rawUris.map(Uri::parse)
        val busyOverlay = requireView().findViewById<View>(R.id.tools_busy_overlay)
        // The assertive live region makes accessibility services announce the overlay's reading
        // message when it appears.
        busyOverlay.accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_ASSERTIVE
        busyOverlay.contentDescription = getString(R.string.tools_reading_files)
        busyOverlay.isVisible = true
        processingJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The resolver is taken from the application context before any work starts.
                val resolver = requireContext().applicationContext.contentResolver
                // Persistable read grants are requested on the IO dispatcher before metadata is
                // read.
                withContext(Dispatchers.IO) {
                    persistReadAccess(resolver, uris)
                }
                val metadata = SourceMetadataReader.readAll(resolver, uris)
                // The validator sees the candidates in the same order as metadata.
                val validation = FileSelectionValidator.validate(tool, metadata.map { source -> source.candidate })
                when (validation) {
                    is SelectionValidation.Invalid -> {
                        DocumentAnalytics.result(
                            feature = "conversion_selection",
                            operation = tool.id.stableId,
                            result = "invalid_${validation.error.name.lowercase()}",
                        )
                        viewModel.clearPendingSelection()
                        showValidationError(validation)
                    }
                    is SelectionValidation.Valid -> {
                        DocumentAnalytics.result(
                            feature = "conversion_selection",
                            operation = tool.id.stableId,
                            result = "success",
                        )
                        // Each validated source takes its URI from metadata at the same index, so
                        // this relies on validation.sources matching metadata in order and count;
                        // index 1 takes the second picked file's URI.
                        val sources = validation.sources.mapIndexed { index, source ->
                            ConversionSource(
                                uri = metadata[index].uri,
                                displayName = source.candidate.displayName,
                                mimeType = source.candidate.mimeType,
                                extension = source.extension,
                                sizeBytes = source.candidate.sizeBytes,
                            )
                        }
                        val request = ConversionRequest(
                            toolId = tool.id,
                            sources = sources,
                            supportedOutputs = tool.outputExtensions,
                            isBatch = tool.allowsMultiple,
                        )
                        // The pending selection is cleared before dispatch so coming back to this
                        // screen does not run it again.
                        viewModel.clearPendingSelection()
                        dispatch(request)
                    }
                }
            } catch (cancellation: CancellationException) {
                // Cancellation is rethrown so a cancelled run ends as cancelled instead of being
                // reported as failed with a toast.
                throw cancellation
            } catch (failure: Exception) {
                DocumentAnalytics.result(
                    feature = "conversion_selection",
                    operation = tool.id.stableId,
                    result = "failed",
                )
                viewModel.clearPendingSelection()
                Toast.makeText(requireContext(), R.string.tools_error_unknown, Toast.LENGTH_LONG).show()
            } finally {
                // The overlay is hidden only while a view exists.
                if (view != null) busyOverlay.isGone = true
                // The identity check keeps a finishing older run from clearing the field after a
                // newer job has been stored.
                if (processingJob === coroutineContext[Job]) processingJob = null
            }
        }
    }

    private fun dispatch(request: ConversionRequest) {
        // Without a navigator the request is dropped and the not-connected toast shows.
        val destination = navigator() ?: return showNotConnected()
        // Each tool id maps to exactly one navigator method, which receives the whole request.
        when (request.toolId) {
            ConversionToolId.PDF_DOCUMENT -> destination.openPdfDocumentConversion(request)
            ConversionToolId.PDF_SHEET -> destination.openPdfSheetConversion(request)
            ConversionToolId.PDF_SLIDES -> destination.openPdfSlidesConversion(request)
            ConversionToolId.OFFICE_PDF -> destination.openOfficePdfConversion(request)
            ConversionToolId.HANCOM -> destination.openHancomConversion(request)
            ConversionToolId.ODF -> destination.openOdfConversion(request)
            ConversionToolId.LEGACY -> destination.openLegacyConversion(request)
            ConversionToolId.SEARCHABLE -> destination.openSearchablePdfConversion(request)
            ConversionToolId.BATCH -> destination.openBatchConversion(request)
        }
    }

    private fun navigator(): ToolsNavigator? {
        // A parent fragment implementing ToolsNavigator is preferred over the activity.
        return (parentFragment as? ToolsNavigator) ?: (activity as? ToolsNavigator)
    }

    private fun showNotConnected() {
        Toast.makeText(requireContext(), R.string.tools_error_not_connected, Toast.LENGTH_SHORT).show()
    }

    private fun persistReadAccess(resolver: ContentResolver, uris: List<Uri>) {
        uris.forEach { uri ->
            runCatching {
                resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
    }

    private fun showValidationError(error: SelectionValidation.Invalid) {
        // Three messages insert the file's display name, using an empty string when it is null.
        val message = when (error.error) {
            SelectionError.EMPTY -> getString(R.string.tools_error_no_file)
            SelectionError.TOO_MANY -> getString(R.string.tools_error_too_many)
            SelectionError.SINGLE_ONLY -> getString(R.string.tools_error_single_only)
            SelectionError.UNSUPPORTED_EXTENSION -> getString(R.string.tools_error_unsupported, error.displayName.orEmpty())
            SelectionError.MIME_MISMATCH -> getString(R.string.tools_error_mime, error.displayName.orEmpty())
            SelectionError.UNREADABLE -> getString(R.string.tools_error_unreadable, error.displayName.orEmpty())
        }
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    // The callbacks of this screen as steps the Java callback tables (ToolsFragmentAction,
    // ResultCallback) run; each does what the lambda of the same role above does.
    companion object {
        /** Rewarded access to Batch was granted: opens its picker while still added. */
        @JvmStatic
        fun onRewardAccessGranted(fragment: ToolsFragment) {
            if (fragment.isAdded) fragment.launchPicker(ConversionToolCatalog.get(ConversionToolId.BATCH))
        }

        /** No rewarded ad could be shown: says so while still added. */
        @JvmStatic
        fun onRewardAccessUnavailable(fragment: ToolsFragment) {
            if (fragment.isAdded) {
                Toast.makeText(fragment.requireContext(), R.string.tools_reward_unavailable, Toast.LENGTH_SHORT).show()
            }
        }

        /** The scan card: the host opens the scanner, or the screen says it is not connected to one. */
        @JvmStatic
        fun onScannerSelected(fragment: ToolsFragment) {
            fragment.navigator()?.openScannerFromTools() ?: fragment.showNotConnected()
        }

        /** The images card: the host opens images-to-PDF, or the screen says it is not connected. */
        @JvmStatic
        fun onImagesToPdfSelected(fragment: ToolsFragment) {
            fragment.navigator()?.openImagesToPdfFromTools() ?: fragment.showNotConnected()
        }

        /** The featured card: the PDF document tool's picker. */
        @JvmStatic
        fun onPdfDocumentSelected(fragment: ToolsFragment) {
            fragment.launchPicker(ConversionToolCatalog.get(ConversionToolId.PDF_DOCUMENT))
        }

        /** The single picker's result; a cancel (null) clears the pending selection. */
        @JvmStatic
        fun onSingleUriPicked(fragment: ToolsFragment, uri: Uri?) {
            fragment.onPickerResult(if (uri == null) emptyList() else listOf(uri))
        }

        /** The multiple picker's result. */
        @JvmStatic
        fun onMultipleUrisPicked(fragment: ToolsFragment, uris: List<Uri>) {
            fragment.onPickerResult(uris)
        }

        /**
         * The category chips: a new category is kept and the list redrawn through the adapter
         * [holder] holds; the current one again changes nothing.
         */
        @JvmStatic
        fun onCategoryChanged(fragment: ToolsFragment, holder: Ref.ObjectRef<*>, category: ToolCategory) {
            if (fragment.viewModel.category != category) {
                fragment.viewModel.setCategory(category)
                // holder.element must be the ToolCardAdapter set in onViewCreated; any other value
                // fails this cast.
                fragment.renderTools(holder.element as ToolCardAdapter)
            }
        }

        /** The search field: as [onCategoryChanged], for the query text. */
        @JvmStatic
        fun onQueryChanged(fragment: ToolsFragment, holder: Ref.ObjectRef<*>, query: String) {
            if (fragment.viewModel.query != query) {
                fragment.viewModel.setQuery(query)
                fragment.renderTools(holder.element as ToolCardAdapter)
            }
        }

        /**
         * "Watch" in the Batch reward dialog: a rewarded ad is asked of [provider]; the reward opens
         * Batch's picker, no ad says so (each only while the fragment is still added).
         */
        @JvmStatic
        fun onRewardDialogConfirmed(provider: RewardedAccessOwner, fragment: ToolsFragment, dialog: DialogInterface, which: Int) {
            // Both outcomes go through the static handlers above, which check isAdded themselves.
            provider.requestRewardedAccess(
                fragment.requireActivity(),
                "batch_conversion",
                { onRewardAccessGranted(fragment) },
                { onRewardAccessUnavailable(fragment) },
            )
        }
    }
}
