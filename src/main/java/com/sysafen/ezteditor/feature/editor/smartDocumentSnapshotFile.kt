/*
 * Writes the given bytes to a file in the app cache, named from safe, the session's current
 * generation and extension, and returns it.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession
import java.io.File

internal fun EditorViewModel.smartDocumentSnapshotFile(
    session: EditorSession,
    safe: String,
    extension: String,
    bytes: ByteArray,
): File {
    val directory = File(getApplication<android.app.Application>().cacheDir, "smart-actions").apply { mkdirs() }
    val generation = session.generation.value
    // Equal safe, generation and extension give the same name, so writeBytes replaces that file;
    // e.g. "doc", 7, "pdf" gives doc-7.pdf.
    return File(directory, "$safe-$generation.$extension").also { it.writeBytes(bytes) }
}
