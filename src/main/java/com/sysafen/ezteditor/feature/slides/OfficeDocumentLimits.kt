package com.sysafen.ezteditor.feature.slides

import java.io.InputStream

/**
 * Size limits for content read into a presentation, so one oversized file can't exhaust memory.
 */
object OfficeDocumentLimits {
    /** Largest picture or other binary embedded into a slide: 32 MiB. */
    const val MAX_EMBEDDED_BINARY_BYTES = 32L * 1024 * 1024

    /**
     * Reads [input] to its end, failing with [label] in the message once more than [maxBytes]
     * arrive. Example: a 40 MiB image with the 32 MiB limit throws "Embedded image is too large".
     */
    fun readDeclaredEntryBounded(input: InputStream, maxBytes: Long, label: String): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        val buffer = ByteArray(64 * 1024)
        var total = 0L
        while (true) {
            val n = input.read(buffer)
            if (n < 0) break
            total += n
            if (total > maxBytes) throw IllegalArgumentException("$label is too large")
            out.write(buffer, 0, n)
        }
        return out.toByteArray()
    }
}
