package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch
import com.sysafen.ezteditor.core.engine.PageSetup

/**
 * Body of [EditorViewModel.applyPageSetup]: build the page-setup batch
 * ([OpBatch.setPageSetup]), apply it on the session, then request a layout refit.
 */
internal suspend fun EditorSession.applyPageSetup(setup: PageSetup, model: EditorViewModel) {
    // The page setup is applied before the refit is requested, so the refit sees the new setup.
    apply(OpBatch().apply { setPageSetup(setup) })
    // trySend never suspends; if the channel is full or closed, the refit request is silently
    // dropped.
    model.eventChannel.trySend(UiEvent.FitWidth)
}
