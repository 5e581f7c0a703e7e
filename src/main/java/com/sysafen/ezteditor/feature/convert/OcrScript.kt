package com.sysafen.ezteditor.feature.convert

/** The script a page's text was read in. */
enum class OcrScript {
    LATIN,
    KOREAN,
}
