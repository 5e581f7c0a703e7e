/*
 * Builds the workbook formula index on the default dispatcher from a meta snapshot and search
 * chunks, and publishes it only if the target is still the current session.
 */
package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 在后台构建公式索引；目标 session 已替换时整次丢弃，不覆盖新 index。 */
internal suspend fun runFormulaIndex(model: SheetsViewModel, target: SheetSession) {
    val metaSnap = target.meta.value
    // If reading the chunks fails, the index is built from an empty chunk list.
    val chunks = runCatching { target.searchChunks() }.getOrDefault(emptyList())
    val index = withContext(Dispatchers.Default) {
        FormulaWorkbookIndexBuilder.build(metaSnap, chunks)
    }
    if (model.session === target) model._formulaWorkbookIndex.value = index
}
