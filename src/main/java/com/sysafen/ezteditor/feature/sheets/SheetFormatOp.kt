package com.sysafen.ezteditor.feature.sheets

/** Операция форматирования листа вместе с эпохой, в которой она создана. */
internal data class SheetFormatOp(
    val epoch: Int,
    val block: (Any?, Any?) -> Any?,
)
