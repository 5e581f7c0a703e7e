package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.DocPosition

/**
 * One paragraph as read-aloud sees it: its document span plus its text.
 */
data class ReadAloudParagraph(
    val start: DocPosition,
    val end: DocPosition,
    val text: String,
)
