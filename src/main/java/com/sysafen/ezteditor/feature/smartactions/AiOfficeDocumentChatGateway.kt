/*
 * prepareDocumentChat returns a session or null, and chat answers a question by session id; both
 * report progress through onUpdate, which does nothing by default.
 */
package com.sysafen.ezteditor.feature.smartactions

interface AiOfficeDocumentChatGateway {
    fun serverDocumentId(localDocumentId: String): String?

    suspend fun prepareDocumentChat(
        localDocumentId: String,
        question: String,
        onUpdate: (AiOfficeSummaryUpdate) -> Unit = {},
    ): AiOfficeDocumentChatSession?

    suspend fun chat(
        sessionId: String,
        question: String,
        onUpdate: (AiOfficeChatUpdate) -> Unit = {},
    ): AiOfficeChatResult
}
