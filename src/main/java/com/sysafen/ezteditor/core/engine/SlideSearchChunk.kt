package com.sysafen.ezteditor.core.engine

/** Text of one shape on slide [slide]; a negative [shapeId] stands for the slide's notes. */
data class SlideSearchChunk(val slide: Int, val shapeId: Int, val text: String) {
    /** True for the chunk holding the slide's speaker notes. */
    val isNotes: Boolean get() = shapeId < 0
}
