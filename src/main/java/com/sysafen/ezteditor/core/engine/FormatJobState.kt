package com.sysafen.ezteditor.core.engine

/** Lifecycle of a background format conversion, mapped from its WorkManager state. */
enum class FormatJobState {
    QUEUED,
    RUNNING,
    SUCCEEDED,
    FAILED,
    CANCELLED;

    /** True once the job can no longer change: succeeded, failed or cancelled. */
    val isFinished: Boolean get() = this == SUCCEEDED || this == FAILED || this == CANCELLED
}
