package com.sysafen.ezteditor.feature.convert

/** Screen state of the Office to PDF flow: reading the file, waiting for options, converting, and the outcomes. */
enum class OfficePdfStatus {
    ANALYZING,
    READY,
    RUNNING,
    DONE,
    ERROR,
    CANCELLED,
}
