package com.sysafen.ezteditor.feature.editor

/** One read-aloud unit: its source paragraph index and the text spoken. */
data class ReadAloudUnit(val paragraphIndex: Int, val text: String)
