package com.sysafen.ezteditor.core.engine

/**
 * A find match in shape [shapeId] (negative: the notes) of slide [slide], covering characters
 * [start] until [end] of that text, with a one-line [preview].
 */
data class SlideSearchMatch(
    val slide: Int,
    val shapeId: Int,
    val start: Int,
    val end: Int,
    val preview: String,
)
