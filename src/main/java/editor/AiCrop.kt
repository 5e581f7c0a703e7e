package editor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import photoeditor.data.PageState

/**
 * AI crop of one page: finds the document's corners in [page]'s image off the main thread
 * (PageInfoLoader.detectCorners) and stores them on that page, as its crop and as its AI
 * corners, then sends [CornersUpdated] so the crop screen redraws them. The loading flag is up
 * while this runs; a page where nothing is found gets a [ShowMessage].
 */
suspend fun PhotoEditorViewModel.Companion.aiCropPage(viewModel: PhotoEditorViewModel, page: PageState) {
    viewModel.loadingState.value = true
    try {
        val corners = withContext(Dispatchers.IO) {
            PageInfoLoader(viewModel, viewModel.getApplication()).detectCorners(page)
        }
        if (corners == null) {
            viewModel.sendEvent(ShowMessage("Failed to detect document corners"))
            return
        }
        // The corners go to the page they were found in.
        viewModel.pagesState.value = viewModel.pagesState.value.map { current ->
            if (current !== page) current
            else current.copy().apply {
                this.corners = corners
                this.cornersWithAI = corners.copyOf()
            }
        }
        viewModel.sendEvent(CornersUpdated)
    } finally {
        viewModel.loadingState.value = false
    }
}

/**
 * "AI crop to all pages" of the crop screen: every page gets its AI corners as its crop, found
 * first (PageInfoLoader.detectCorners, off the main thread) for pages that have none yet; a page
 * where nothing is found keeps its crop. Ends with [ApplyToAll] so the screen redraws the current
 * page and tells the user. The loading flag is up while it runs.
 */
suspend fun aiCropAllPages(viewModel: PhotoEditorViewModel) {
    viewModel.loadingState.value = true
    try {
        val loader = PageInfoLoader(viewModel, viewModel.getApplication())
        val pages = viewModel.pagesState.value.map { page ->
            val ai = page.cornersWithAI ?: withContext(Dispatchers.IO) { loader.detectCorners(page) }
            if (ai == null) page
            else page.copy().apply {
                corners = ai.copyOf()
                cornersWithAI = ai
            }
        }
        viewModel.pagesState.value = pages
        viewModel.sendEvent(ApplyToAll)
    } finally {
        viewModel.loadingState.value = false
    }
}
