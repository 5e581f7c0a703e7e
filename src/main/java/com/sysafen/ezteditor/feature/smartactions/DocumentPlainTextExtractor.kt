/*
 * Turns a document into normalized plain text for chat. Writer documents are opened in an editor
 * session and their non-blank search chunks are trimmed and joined line by line. Other families
 * use the context's text sample instead. Both paths throw when normalization leaves nothing.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import com.sysafen.ezteditor.core.engine.EditorSession

internal object DocumentPlainTextExtractor {
    suspend fun extract(
        context: Context,
        documentContext: SmartDocumentContext,
        snapshot: SmartDocumentSnapshot,
        bytes: ByteArray
    ): String = if (documentContext.family == SmartDocumentFamily.WRITER) {
        // A failed open reports the session's last error, or a generic message when that error is
        // blank.
        val session = EditorSession.open(
            context,
            bytes,
            snapshot.displayName
        ) ?: error(
            EditorSession.lastError()
                .ifBlank { "Cannot extract document text." }
        )

        try {
            // Trimmed text of every search chunk, blank chunks skipped
            val visibleProse = session.searchChunks()
                .asSequence()
                .map { chunk -> chunk.text.trim().toString() }
                .filter(String::isNotBlank)
                .joinToString(separator = "\n")

            // Text that is blank after normalization is raised as an error rather than returned as
            // an empty result.
            DocumentChatContentStore.normalize(visibleProse)
                .ifBlank {
                    throw IllegalArgumentException(
                        "No extractable document text is available."
                    )
                }
        } finally {
            // Closing in finally releases the session even when chunk reading or normalization
            // throws.
            session.close()
        }
    } else {
        DocumentChatContentStore.normalize(documentContext.textSample)
            .ifBlank {
                throw IllegalArgumentException(
                    "No extractable document text is available."
                )
            }
    }
}
