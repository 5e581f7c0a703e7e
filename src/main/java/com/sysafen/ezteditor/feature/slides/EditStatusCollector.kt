/*
 * Flow collector that copies each edit status into the top bar, so its save state follows whether
 * the document has unsaved changes.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.DocumentEditStatus
import kotlinx.coroutines.flow.FlowCollector

internal class EditStatusCollector(
    private val fragment: SlidesFragment,
) : FlowCollector<DocumentEditStatus> {

    override suspend fun emit(value: DocumentEditStatus) {
        fragment.topbar.reflectSaveState(value.documentHasChanges)
    }
}
