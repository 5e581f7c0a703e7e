package com.sysafen.ezteditor.feature.convert

/**
 * How large a PDF the converter reads into memory. The whole file is held at once, so the limit
 * follows the heap: a third of it, at least 32 MiB and at most 256 MiB (the same rule as the
 * format conversion jobs). With a 512 MiB heap the limit is 170 MiB.
 */
object PdfInputPolicy {
    private const val MIB = 1024L * 1024L
    private const val MIN_BYTES = 32L * MIB
    private const val MAX_BYTES = 256L * MIB

    /** The largest source in bytes for a heap of [maxMemory] bytes. */
    fun maxBytes(maxMemory: Long): Long = minOf(MAX_BYTES, maxOf(MIN_BYTES, maxMemory / 3))

    /** False only when the source's size is known ([size] >= 0) and above [maxBytes]. */
    fun isKnownSizeAccepted(size: Long, maxMemory: Long): Boolean = size < 0 || size <= maxBytes(maxMemory)
}
