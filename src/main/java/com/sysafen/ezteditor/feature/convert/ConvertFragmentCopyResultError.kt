/*
 * Copies the local file at path into the destination document with the extension enforced, and
 * returns the failure, or null on success.
 */
package com.sysafen.ezteditor.feature.convert

import android.content.Context
import android.net.Uri
import com.sysafen.ezteditor.core.common.SafDocumentNamePolicy
import java.io.File
import java.io.FileInputStream

private fun ConvertFragment.copyResultError(
    appContext: Context?,
    destination: Uri,
    extension: String,
    path: String,
): Throwable? = runCatching {
    // A null context fails here through !!, and that failure is returned like any other.
    val targetUri = SafDocumentNamePolicy.ensureExtension(appContext!!, destination, extension)
    val outputStream = appContext.contentResolver.openOutputStream(targetUri, "w")
        ?: error("Cannot open destination")
    outputStream.use { output ->
        FileInputStream(File(path)).use { input -> input.copyTo(output) }
        output.flush()
    }
}.exceptionOrNull()
