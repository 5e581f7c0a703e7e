package com.sysafen.ezteditor.feature.slides

import android.app.Application
import com.sysafen.ezteditor.core.engine.SlidesSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.File

/** Open an autosaved deck from its bytes, named after the file at [path]. */
internal suspend fun SlidesViewModel.openAutosaveSession(
    bytes: ByteArray, path: String, password: String?
): SlidesSession? = withContext(Dispatchers.IO) {
    // Only the file name, without its directory, names the deck; the deck content comes from
    // bytes.
    SlidesSession.open(getApplication<Application>(), bytes, File(path).name, password)
}
