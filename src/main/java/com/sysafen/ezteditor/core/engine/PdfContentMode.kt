package com.sysafen.ezteditor.core.engine

/**
 * What a PDF conversion carries over. [nativeValue] is the code the engine takes.
 */
enum class PdfContentMode(val nativeValue: Int) {
    /** Text, images and vector graphics. */
    ALL(0),
    /** Text and images, without vector drawings. */
    TEXT_IMAGES(1),
    /** Text only. */
    TEXT_ONLY(2),
}
