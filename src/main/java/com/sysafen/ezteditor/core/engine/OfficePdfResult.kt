/*
 * Holds output bytes together with their file name and the kind of the source document.
 */
package com.sysafen.ezteditor.core.engine

import com.sysafen.ezteditor.core.common.DocKind

data class OfficePdfResult(
    val bytes: ByteArray,
    val fileName: String,
    val sourceKind: DocKind,
)
