/*
 * Builds a fresh batch holding one rename of the tab at index and applies it through the model's
 * tracked path.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession

/** Rename a tab through a tracked batch. */
internal suspend fun renameSheet(session: SheetSession, model: SheetsViewModel, index: Int, value: String) {
    val batch = SheetOpBatch()
    batch.renameSheet(index, value)
    model.applyTracked(session, batch)
}
