package com.sysafen.ezteditor.core.engine

/**
 * How a PDF page becomes DOCX: as flowing text ([REFLOW]) or with each block placed where it
 * stood on the page ([FIXED_LAYOUT]). [nativeValue] is the code the engine takes.
 */
enum class DocxLayoutMode(val nativeValue: Int) {
    REFLOW(0),
    FIXED_LAYOUT(1),
}
