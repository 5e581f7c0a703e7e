package com.sysafen.ezteditor.core.engine

/** Search match from [start] to [end] with a one-line [preview]. */
data class WriterSearchMatch(val start: DocPosition, val end: DocPosition, val preview: String)
