package editor

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import app.ui.DrawUtils
import app.photocrop.AdjustType
import photoeditor.data.FilterType
import photoeditor.data.PageState

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PhotoEditorViewModel(application: Application) : AndroidViewModel(application) {
    internal val history = ArrayList<PageState>()

    val pagesState = MutableStateFlow<List<PageState>>(emptyList())
    val pages: StateFlow<List<PageState>> = pagesState.asStateFlow()

    val currentIndexState = MutableStateFlow(0)
    val currentIndex: StateFlow<Int> = currentIndexState.asStateFlow()

    internal val loadingState = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = loadingState.asStateFlow()

    private val events = MutableSharedFlow<EditorEvent>()
    val eventFlow = events.asSharedFlow()

    var logged = false

    fun updatePage(transform: (PageState) -> PageState) {
        val index = currentIndexState.value
        val currentList = pagesState.value.toMutableList()
        if (index in currentList.indices) {
            currentList[index] = transform(currentList[index])
            pagesState.value = currentList
        }
    }

    fun selectNext() {
        val nextIndex = currentIndexState.value + 1
        if (nextIndex < pagesState.value.size) {
            currentIndexState.value = nextIndex
        }
    }

    fun removePage(index: Int) {
        val currentList = pagesState.value.toMutableList()
        if (currentList.size <= 1) {
            sendEvent(EmptyPagesEvent)
            return
        }
        currentList.removeAt(index)
        pagesState.value = currentList

        if (currentIndexState.value >= currentList.size) {
            currentIndexState.value = currentList.size - 1
        }
        sendEvent(RemovedEvent(index))
    }

    fun sendEvent(event: EditorEvent) {
        viewModelScope.launch {
            events.emit(event)
        }
    }

    /** Gives the page at [index] the colour filter [filterType]; an index outside the list does nothing. */
    fun applyFilter(index: Int, filterType: FilterType) {
        val currentList = pagesState.value.toMutableList()
        if (index in currentList.indices) {
            currentList[index] = currentList[index].copy(filterType = filterType)
            pagesState.value = currentList
        }
    }

    /** Gives every page the colour filter [filterType]. */
    fun applyFilterToAll(filterType: FilterType) {
        pagesState.value = pagesState.value.map { it.copy(filterType = filterType) }
    }

    /**
     * Gives every page the colour filter of the page at [index] (the filter screen's "apply to
     * all" dialog); an index outside the list does nothing.
     */
    fun applyAllFilters(index: Int) {
        val page = pagesState.value.getOrNull(index) ?: return
        applyFilterToAll(page.filterType)
    }

    /**
     * Asks to delete the current page: the screen confirms with [ConfirmDelete] (and then calls
     * removePage), or hears [CannotDeleteLastPage] when only one page is left.
     */
    fun deleteCurrentPage() {
        if (pagesState.value.size <= 1) {
            sendEvent(CannotDeleteLastPage)
        } else {
            sendEvent(ConfirmDelete(currentIndexState.value))
        }
    }

    /**
     * Stores the adjust slider on the page at [pageIndex]: only the factor [type] names is taken
     * from the given ones, the page keeps its other three. [pageCnt] is the page count the screen
     * saw; a page list that changed size since then is left alone.
     */
    fun updatePageAdjust(
        pageIndex: Int,
        pageCnt: Int,
        contrast: Float,
        brightness: Float,
        saturation: Float,
        warmth: Float,
        type: AdjustType,
    ) {
        val currentList = pagesState.value.toMutableList()
        if (currentList.size != pageCnt || pageIndex !in currentList.indices) return
        val page = currentList[pageIndex]
        currentList[pageIndex] = when (type) {
            AdjustType.CONTRAST -> page.copy(contrast = contrast)
            AdjustType.BRIGHTNESS -> page.copy(brightness = brightness)
            AdjustType.SATURATION -> page.copy(saturation = saturation)
            AdjustType.WARMTH -> page.copy(warmth = warmth)
        }
        pagesState.value = currentList
    }

    /** Holds the page actions written beside the class, e.g. aiCropPage (AiCrop.kt). */
    companion object {}

    protected override fun onCleared() {
        super.onCleared()
        if (logged) {
            DrawUtils.release(2)
            logged = false
        }
    }

}
