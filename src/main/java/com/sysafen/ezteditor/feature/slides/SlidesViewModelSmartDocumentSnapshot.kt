package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.SlidesSession
import io.CacheFiles
import java.io.File

/**
 * Writes [bytes] to a .pptx in the cache's "smart-actions" folder, named after [safe] and the
 * session's current generation, and returns that file.
 */
internal fun SlidesViewModel.smartDocumentSnapshotFile(
    safe: String,
    session: SlidesSession,
    bytes: ByteArray,
): File {
    val dir = File(getApplication<android.app.Application>().cacheDir, "smart-actions").apply { mkdirs() }
    // The generation makes each document state get its own name. The same safe name and generation
    // give the same path.
    val f = CacheFiles.childFile(dir, "$safe-${session.generation.value}.pptx")
    CacheFiles.writeBytes(f, bytes)
    return f
}
