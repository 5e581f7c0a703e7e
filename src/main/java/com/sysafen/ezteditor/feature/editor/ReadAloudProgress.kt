/*
 * Immutable playback snapshot; its defaults describe an idle reader with no paragraphs.
 */
package com.sysafen.ezteditor.feature.editor

data class ReadAloudProgress(
    val state: ReadAloudState = ReadAloudState.IDLE,
    val paragraphIndex: Int = 0,
    val paragraphCount: Int = 0,
    val preview: String = "",
    val rate: Float = 1f,
)
