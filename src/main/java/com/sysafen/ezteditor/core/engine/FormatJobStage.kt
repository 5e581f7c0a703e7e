package com.sysafen.ezteditor.core.engine

/** Step a format conversion job is at: waiting, copying its input, converting, writing the result. */
enum class FormatJobStage {
    QUEUED,
    STAGING,
    CONVERTING,
    WRITING,
}
