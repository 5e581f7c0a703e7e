/*
 * Bundles an input file's name, size, kind and family with optional sheet and slide choices, both
 * empty by default.
 */
package com.sysafen.ezteditor.feature.convert

import com.sysafen.ezteditor.core.common.DocKind

internal data class OfficePdfAnalysis(
    val fileName: String,
    val fileSizeBytes: Long,
    val kind: DocKind,
    val family: OfficeInputFamily,
    val sheets: List<OfficeSheetChoice> = emptyList(),
    val slides: List<OfficeSlideChoice> = emptyList(),
)
