package com.sysafen.ezteditor.feature.convert

/**
 * Screen state of the PDF conversion flow: waiting for the user's options, converting, and the
 * three outcomes. Only [READY] lets options change or a run start; [RUNNING] can be cancelled.
 */
enum class ConvertStatus {
    READY,
    RUNNING,
    DONE,
    ERROR,
    CANCELLED,
}
