/*
 * Immutable record of one document: where it lives, its name, type, size and when it was added.
 */
package document

import android.net.Uri

data class NewDocumentRecord(
    val stableKey: String,
    val uri: Uri,
    val absolutePath: String?,
    val displayName: String,
    val mimeType: String?,
    val sizeBytes: Long,
    val dateAddedMillis: Long,
)
