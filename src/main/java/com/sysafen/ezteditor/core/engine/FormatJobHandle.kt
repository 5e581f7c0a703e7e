package com.sysafen.ezteditor.core.engine

import java.util.UUID

/** An enqueued format conversion: its work [id], the source file's name and the target format. */
data class FormatJobHandle(
    val id: UUID,
    val sourceName: String,
    val target: ConversionTarget,
)
