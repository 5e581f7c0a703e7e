package com.sysafen.ezteditor.core.engine

/** Occurrence range from [start] to [end]. */
data class TextOccurrence(val start: Int, val end: Int)
