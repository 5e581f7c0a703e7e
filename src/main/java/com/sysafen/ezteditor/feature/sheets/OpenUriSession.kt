package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetSession

/** Fresh session open from the bytes read for a URI. */
internal suspend fun openUriSession(model: SheetsViewModel, bytes: ByteArray, name: String, password: String?): SheetSession? =
    SheetSession.open(model.getApplication(), bytes, name, password)
