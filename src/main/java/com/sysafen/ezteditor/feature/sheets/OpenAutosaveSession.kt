package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetSession
import java.io.File

/** Opens a session from autosaved bytes, named after the autosave file. */
internal suspend fun openAutosaveSession(model: SheetsViewModel, bytes: ByteArray, path: String, password: String?): SheetSession? =
    SheetSession.open(model.getApplication(), bytes, File(path).name, password)
