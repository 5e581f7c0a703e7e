/*
 * Holds a finished chat answer with its session, document ids, sources and suggestions.
 */
package com.sysafen.ezteditor.feature.smartactions

data class AiOfficeChatResult(
    val answer: String,
    val sessionId: String,
    val documentIds: List<String>,
    val sources: List<AiOfficeChatSource>,
    val suggestions: List<String>,
)
