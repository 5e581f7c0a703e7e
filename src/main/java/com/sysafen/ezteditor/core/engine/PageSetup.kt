package com.sysafen.ezteditor.core.engine

/**
 * Page layout of a Word document: paper [size] name ("A4", "Letter", ...), orientation,
 * margins and newspaper columns. The margins and the column gap are in centimetres, as the
 * engine's meta reports them (2.54 is one inch); defaults are A4 portrait, 2.54 cm margins,
 * one column.
 */
data class PageSetup(
    val size: String = "A4",
    val landscape: Boolean = false,
    val mTopPt: Float = 2.54f,
    val mRightPt: Float = 2.54f,
    val mBottomPt: Float = 2.54f,
    val mLeftPt: Float = 2.54f,
    val colsN: Int = 1,
    val colGapPt: Float = 1.27f,
)
