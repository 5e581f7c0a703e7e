package com.sysafen.ezteditor.feature.slides

/** Whether the presentation is only shown ([READ]) or can be changed ([EDIT]). */
enum class SlidesMode {
    READ,
    EDIT,
}
