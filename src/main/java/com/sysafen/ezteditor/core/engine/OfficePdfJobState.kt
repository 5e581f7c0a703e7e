package com.sysafen.ezteditor.core.engine

/** Lifecycle of a background Office to PDF job, mapped from its WorkManager state. */
enum class OfficePdfJobState {
    QUEUED,
    RUNNING,
    SUCCEEDED,
    FAILED,
    CANCELLED;

    /** True once the job can no longer change: succeeded, failed or cancelled. */
    val isFinished: Boolean get() = this == SUCCEEDED || this == FAILED || this == CANCELLED
}
