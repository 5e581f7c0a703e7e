package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.DocumentEditStatus
import kotlinx.coroutines.flow.FlowCollector

/** Shows each edit status on the sheet editor's top bar as saved or unsaved. */
internal class EditStatusCollector(
    private val fragment: SheetsFragment,
) : FlowCollector<DocumentEditStatus> {
    override suspend fun emit(value: DocumentEditStatus) {
        fragment.topbar.reflectSaveState(value.documentHasChanges)
    }
}
