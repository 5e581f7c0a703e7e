package editor

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import app.ui.DrawUtils
import photoeditor.data.PageState

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EditorViewModel2(application: Application) : AndroidViewModel(application) {
    internal val history = ArrayList<PageState>()

    val pagesState = MutableStateFlow<List<PageState>>(emptyList())
    val pages: StateFlow<List<PageState>> = pagesState.asStateFlow()

    val currentIndexState = MutableStateFlow(0)
    val currentIndex: StateFlow<Int> = currentIndexState.asStateFlow()

    private val loadingState = MutableStateFlow(false)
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

    protected override fun onCleared() {
        super.onCleared()
        if (logged) {
            DrawUtils.release(2)
            logged = false
        }
    }

}
