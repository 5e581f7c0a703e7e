package com.sysafen.ezteditor.feature.editor

// Parts of the injected (Hilt) variant of EditorViewModel that came with its pieces in the first
// commit. They name DraftUndo, DocumentInfo and EditorSessionBridge, which exist nowhere in the
// project, and nothing uses them, so they stand here, outside the view model and out of the
// build (build/excluded.txt), rather than being deleted or invented for.

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.sysafen.ezteditor.core.engine.DocumentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// Member of EditorViewModel in the injected variant.
private lateinit var draftUndoForBreak: DraftUndo

// Members of EditorViewModel in the injected variant.
private val _documentInfo = MutableStateFlow<DocumentInfo?>(null)

/** 当前文档信息。 */
val documentInfo: StateFlow<DocumentInfo?> = _documentInfo.asStateFlow()

class EditorViewModelFactory(
    private val documentRepository: DocumentRepository,
    private val sessionBridge: EditorSessionBridge,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        // require throws IllegalArgumentException for any class not assignable from
        // EditorViewModel, so the unchecked cast below only runs for this type.
        require(modelClass.isAssignableFrom(EditorViewModel::class.java)) {
            "Unknown ViewModel class: ${modelClass.name}"
        }

        return EditorViewModel(documentRepository, sessionBridge) as T
    }
}
