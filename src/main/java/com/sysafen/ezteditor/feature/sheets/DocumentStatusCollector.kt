package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.DocumentEditStatus

import kotlinx.coroutines.flow.FlowCollector

/** Reflects whether the document has unsaved changes in the top bar. */
class DocumentStatusCollector(private val fragment: SheetsFragment) : FlowCollector<DocumentEditStatus> {
    override suspend fun emit(status: DocumentEditStatus) {
        // Called for each emitted status; only the documentHasChanges flag reaches the top bar.
        fragment.topbar.reflectSaveState(status.documentHasChanges)
    }
}
