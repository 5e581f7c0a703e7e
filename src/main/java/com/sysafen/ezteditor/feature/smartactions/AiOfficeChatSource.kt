/*
 * Describes one source of a chat answer; its page may be null.
 */
package com.sysafen.ezteditor.feature.smartactions

data class AiOfficeChatSource(
    val index: Int,
    val fileName: String,
    val page: Int?,
    val score: Double,
    val snippet: String,
    val nodeId: String,
)
