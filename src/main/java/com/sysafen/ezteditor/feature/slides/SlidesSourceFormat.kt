package com.sysafen.ezteditor.feature.slides

/**
 * The format a presentation was opened from; [recentExt] is the extension recorded for it in
 * recent files. GENERATED (a new or recovered deck) reuses "pptx".
 */
enum class SlidesSourceFormat(val recentExt: String) {
    PPTX("pptx"),
    LEGACY_PPT("ppt"),
    GENERATED("pptx"),
}
