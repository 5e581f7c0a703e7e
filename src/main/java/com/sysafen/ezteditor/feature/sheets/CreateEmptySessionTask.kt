package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** `newDoc` body: create an empty workbook session (null when the engine cannot; lastError says why). */
private class CreateEmptySessionTask(private val model: SheetsViewModel) {
    suspend fun run(): SheetSession? =
        withContext(Dispatchers.IO) {
            SheetSession.createEmpty(model.getApplication())
        }
}
