package com.sysafen.ezteditor.core.engine

/** Step an Office to PDF job is at: waiting, copying its input, converting, writing the PDF. */
enum class OfficePdfJobStage {
    QUEUED,
    STAGING,
    CONVERTING,
    WRITING,
}
