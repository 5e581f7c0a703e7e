/*
 * Partial chat state passed to onUpdate; every field defaults to empty or false.
 */
package com.sysafen.ezteditor.feature.smartactions

data class AiOfficeChatUpdate(
    val answer: String = "",
    val sessionId: String = "",
    val sources: List<AiOfficeChatSource> = emptyList(),
    val suggestions: List<String> = emptyList(),
    val done: Boolean = false,
)
