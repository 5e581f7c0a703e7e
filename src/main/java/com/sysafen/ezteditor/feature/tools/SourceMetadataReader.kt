package com.sysafen.ezteditor.feature.tools

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads what the tools screen needs to check picked files before converting them: the display
 * name, MIME type and size the provider reports, whether the file can be opened, and the kind of
 * content its first bytes show.
 */
internal object SourceMetadataReader {
    private const val SNIFF_BYTES = 512

    /** One [ResolvedSource] per uri, in order; a file that can't be read is marked unreadable. */
    suspend fun readAll(resolver: ContentResolver, uris: List<Uri>): List<ResolvedSource> =
        withContext(Dispatchers.IO) { uris.map { uri -> ResolvedSource(uri, read(resolver, uri)) } }

    private fun read(resolver: ContentResolver, uri: Uri): SourceCandidate {
        var name: String? = null
        var size: Long? = null
        runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { c ->
                if (c.moveToFirst()) {
                    val n = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val s = c.getColumnIndex(OpenableColumns.SIZE)
                    if (n >= 0 && !c.isNull(n)) name = c.getString(n)
                    if (s >= 0 && !c.isNull(s)) size = c.getLong(s)
                }
            }
        }
        val mime = runCatching { resolver.getType(uri) }.getOrNull()
        val head = runCatching {
            resolver.openInputStream(uri)?.use { input ->
                val buffer = ByteArray(SNIFF_BYTES)
                var read = 0
                while (read < buffer.size) {
                    val n = input.read(buffer, read, buffer.size - read)
                    if (n < 0) break
                    read += n
                }
                buffer.copyOf(read)
            }
        }.getOrNull()
        return SourceCandidate(
            displayName = name ?: uri.lastPathSegment.orEmpty(),
            mimeType = mime,
            sizeBytes = size,
            readable = head != null,
            signature = head?.let(::signatureOf) ?: ContentSignature.UNKNOWN,
        )
    }

    /** PDF, zip package, OLE compound file, plain text (no NUL bytes), or unknown. */
    private fun signatureOf(head: ByteArray): ContentSignature {
        fun startsWith(vararg b: Int) = head.size >= b.size && b.indices.all { head[it] == b[it].toByte() }
        return when {
            startsWith(0x25, 0x50, 0x44, 0x46) -> ContentSignature.PDF
            startsWith(0x50, 0x4B, 0x03, 0x04) -> ContentSignature.ZIP
            startsWith(0xD0, 0xCF, 0x11, 0xE0, 0xA1, 0xB1, 0x1A, 0xE1) -> ContentSignature.OLE_COMPOUND
            head.isNotEmpty() && head.none { it == 0.toByte() } -> ContentSignature.TEXT
            else -> ContentSignature.UNKNOWN
        }
    }
}
