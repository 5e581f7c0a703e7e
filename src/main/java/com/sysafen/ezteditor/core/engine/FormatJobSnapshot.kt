package com.sysafen.ezteditor.core.engine

import java.util.UUID

/**
 * What a format conversion job reports at one moment. [resultPath] and [resultName] are set once
 * the output is written; [error] holds the worker's message when it failed.
 */
data class FormatJobSnapshot(
    val id: UUID,
    val state: FormatJobState,
    val stage: FormatJobStage,
    val target: ConversionTarget,
    val resultPath: String? = null,
    val resultName: String? = null,
    val error: String? = null,
)
