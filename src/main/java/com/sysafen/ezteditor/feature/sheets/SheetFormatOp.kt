package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.SheetSession

/** Операция форматирования листа вместе с эпохой, в которой она создана. */
internal data class SheetFormatOp(
    val epoch: Int,
    val block: suspend (SheetSession) -> Unit,
)
