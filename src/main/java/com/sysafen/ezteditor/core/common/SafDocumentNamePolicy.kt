/*
 * Gives a document behind a content URI the expected file extension. It checks the extension,
 * reads the display name, builds the new name and renames the document only when that name
 * differs. An invalid extension, a missing name or a failed rename returns the original URI.
 */
package com.sysafen.ezteditor.core.common

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns

object SafDocumentNamePolicy {
    @JvmStatic
    fun ensureExtension(
        context: Context,
        uri: Uri,
        expectedExtension: String,
    ): Uri {
        // normalizedExtension throws on a bad extension, so this returns the URI instead of
        // failing.
        val extension = runCatching { normalizedExtension(expectedExtension) }.getOrNull() ?: return uri
        val displayName = queryDisplayName(context, uri) ?: return uri
        val updatedName = withExpectedExtension(displayName, extension)
        if (updatedName == displayName) return uri
        return try {
            // Callers should use the returned URI, because renaming can change it.
            DocumentsContract.renameDocument(context.contentResolver, uri, updatedName) ?: uri
        } catch (e: Throwable) {
            uri
        }
    }

    private fun normalizedExtension(value: String): String {
        val extension = value.trim().trimStart('.').lowercase()
        // After trimming and removing leading dots, only letters, digits, '-' and '_' are allowed,
        // so " .PDF" becomes "pdf".
        require(extension.isNotBlank() && extension.all { it.isLetterOrDigit() || it == '-' || it == '_' }) {
            "Invalid file extension: $value"
        }
        return extension
    }

    private fun queryDisplayName(
        context: Context,
        uri: Uri,
    ): String? = runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
    }.getOrNull()?.takeIf { it.isNotBlank() }

    internal fun withExpectedExtension(
        displayName: String,
        expectedExtension: String,
    ): String {
        val extension = normalizedExtension(expectedExtension)
        if (displayName.endsWith(".$extension", ignoreCase = true)) return displayName
        // Example with "pdf": "report.txt" becomes "report.pdf", "report" becomes "report.pdf",
        // and ".txt" leaves a blank stem, so it becomes "document.pdf".
        val stem = displayName.trimEnd().substringBeforeLast('.').ifBlank { "document" }
        return "$stem.$extension"
    }
}
