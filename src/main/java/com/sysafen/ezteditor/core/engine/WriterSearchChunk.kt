package com.sysafen.ezteditor.core.engine

/** Search chunk: [text] beginning at [base]. */
data class WriterSearchChunk(val base: DocPosition, val text: String)
