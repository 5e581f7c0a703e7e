/*
 * Carries the active document's path, names, MIME type, family and extension, and turns the path
 * into a File on each read.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.io.File

/** Snapshot of the active document. */
data class SmartDocumentSnapshot(
    val absolutePath: String,
    val displayName: String,
    val mimeType: String,
    val family: SmartDocumentFamily,
    val extension: String,
) {
    val file: File get() = File(absolutePath)
}
