/*
 * Packs conversion arguments into a Bundle under fixed keys, either for one source or for a batch.
 * A batch stores URIs and names as two parallel string lists in source order. Both forms cut names
 * to 240 characters and store lowercased, deduplicated target extensions.
 */
package com.sysafen.ezteditor.feature.formatconvert

import android.net.Uri
import android.os.Bundle

object FormatConvertArgs {
    const val SOURCE_URI = "formatconvert.source_uri"
    const val SOURCE_NAME = "formatconvert.source_name"
    const val ALLOWED_TARGETS = "formatconvert.allowed_targets"
    const val BATCH_URIS = "formatconvert.batch_uris"
    const val BATCH_NAMES = "formatconvert.batch_names"
    const val BATCH_ALLOWED_TARGETS = "formatconvert.batch_allowed_targets"

    /**
     * batch throws IllegalArgumentException for any list longer than this.
     */
    const val MAX_BATCH_SIZE = 50

    /** Source names stored in the bundle are cut to this many characters. */
    private const val MAX_SOURCE_NAME_LENGTH = 240

    fun single(
        sourceUri: Uri,
        sourceName: String,
        allowedOutputExtensions: Collection<String>,
    ): Bundle =
        Bundle().apply {
            putString(SOURCE_URI, sourceUri.toString())
            putString(SOURCE_NAME, sourceName.take(MAX_SOURCE_NAME_LENGTH))
            putStringArrayList(
                ALLOWED_TARGETS,
                ArrayList(allowedOutputExtensions.map { it.lowercase() }.toSet()),
            )
        }

    fun batch(
        sources: List<BatchSource>,
        allowedOutputExtensions: Collection<String>,
    ): Bundle {
        // Both require checks throw IllegalArgumentException, so an empty or oversized list never
        // produces a Bundle.
        require(sources.isNotEmpty()) { "A batch needs at least one source." }
        require(sources.size <= MAX_BATCH_SIZE) { "A batch accepts at most $MAX_BATCH_SIZE files." }
        return Bundle().apply {
            // Entry i of this list and entry i of BATCH_NAMES describe the same source.
            putStringArrayList(BATCH_URIS, ArrayList(sources.map { it.uri.toString() }))
            putStringArrayList(
                BATCH_NAMES,
                ArrayList(sources.map { it.displayName.take(MAX_SOURCE_NAME_LENGTH) }),
            )
            putStringArrayList(
                BATCH_ALLOWED_TARGETS,
                ArrayList(allowedOutputExtensions.map { it.lowercase() }.toSet()),
            )
        }
    }
}
