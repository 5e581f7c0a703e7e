package com.sysafen.ezteditor.feature.convert

/**
 * Which text recogniser a PDF conversion runs on scanned pages: picked per page ([AUTO]),
 * Latin script, Korean (Hangul with Latin), or none ([DISABLED]).
 */
enum class OcrMode {
    AUTO,
    LATIN,
    KOREAN,
    DISABLED;

    /** False only for [DISABLED]. */
    val isEnabled: Boolean get() = this != DISABLED
}
