/*
 * Carries a converted document's bytes and file name, along with its source kind, its target and
 * an optional selected sheet index.
 */
package com.sysafen.ezteditor.core.engine

import com.sysafen.ezteditor.core.common.DocKind

data class HeadlessConversionResult(
    val bytes: ByteArray,
    val fileName: String,
    val sourceKind: DocKind,
    val target: ConversionTarget,
    val selectedSheet: Int? = null,
)
