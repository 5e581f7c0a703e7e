/*
 * One chat entry: sender role, text, cited sources, and loading, error and retry state.
 */
package com.sysafen.ezteditor.feature.smartactions

data class DocumentChatMessage(
    val role: DocumentChatRole,
    val text: String,
    val sources: List<AiOfficeChatSource> = emptyList(),
    val loading: Boolean = false,
    val error: Boolean = false,
    val retryQuestion: String = ""
)
