/*
 * Holds one ZIP entry's name, uncompressed bytes and metadata for rewriting.
 */
package com.sysafen.ezteditor.feature.smartactions

internal data class HwpxArchiveEntry(
    val name: String,
    val data: ByteArray,
    val method: Int,
    val time: Long,
    val comment: String?,
)
