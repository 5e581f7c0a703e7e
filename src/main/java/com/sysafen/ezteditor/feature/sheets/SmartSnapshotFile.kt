/*
 * Writes the bytes to an .xlsx file in a smart-actions cache folder and returns that file.
 */
package com.sysafen.ezteditor.feature.sheets

import android.app.Application
import com.sysafen.ezteditor.core.engine.SheetSession
import java.io.File

internal fun SheetsViewModel.writeSmartSnapshotFile(
    safe: String,
    session: SheetSession,
    bytes: ByteArray,
): File {
    val dir = File(getApplication<Application>().cacheDir, "smart-actions").apply { mkdirs() }
    // The name joins safe and the session generation, so the same pair overwrites the earlier
    // file.
    return dir.resolve("$safe-${session.generation.value}.xlsx").also { it.writeBytes(bytes) }
}
