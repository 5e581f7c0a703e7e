package com.sysafen.ezteditor.core.engine

/**
 * One formatting change for a range. [mask] combines the flag constants
 * below and says which of the properties are set.
 */
data class SheetStylePatch(
    val mask: Int,
    val numFmt: String = "",
    val fontName: String = "",
    val sizePt: Float = 0f,
    val flagsValue: Int = 0,
    val fontColor: Int = 0,
    val fillColor: Int = 0,
    val borderEdges: Int = 0,
    val borderLine: Int = 0,
    val borderColor: Int = 0,
    val alignH: Int = -1,
    val alignV: Int = -1,
    val wrap: Boolean = false,
) {
    /**
     * Each flag is a distinct power of two, so flags combine with OR without overlapping; a new
     * flag needs the next unused bit, 8192.
     */
    companion object {
        /**
         * A mask of NUMFMT or FONT_SIZE is 5, marking only numFmt and sizePt as set.
         */
        const val NUMFMT = 1
        const val FONT_NAME = 2
        const val FONT_SIZE = 4
        const val BOLD = 8
        const val ITALIC = 16
        const val UNDERLINE = 32
        const val STRIKE = 64
        const val FONT_COLOR = 128
        const val FILL_COLOR = 256
        const val BORDER = 512
        const val ALIGN_H = 1024
        const val ALIGN_V = 2048
        const val WRAP = 4096
    }
}
