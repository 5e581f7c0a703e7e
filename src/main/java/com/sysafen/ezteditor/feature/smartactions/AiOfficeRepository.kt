/*
 * Connects the AI Office API to the summary and document-chat screens, and links each local
 * document ID to the server document ID that a summary returns. summarize saves that link in the
 * session store. prepareDocumentChat reuses a stored ID or summarizes the document first. chat
 * needs a stored ID, so a document must be summarized before chat can start.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context

class AiOfficeRepository(
    context: Context,
    private val api: AiOfficeApiClient = AiOfficeApiClient.create(context),
    private val sessions: AiOfficeDocumentSessionStore = AiOfficeDocumentSessionStore(context)
) : AiOfficeSummaryGateway, AiOfficeDocumentChatGateway {

    override suspend fun summarize(
        localDocumentId: String,
        documentText: String,
        onUpdate: (AiOfficeSummaryUpdate) -> Unit
    ): AiOfficeSummaryResult {
        if (localDocumentId.isBlank()) {
            throw IllegalArgumentException("Local document ID is empty.")
        }

        val result = api.summarize(documentText, onUpdate)
        // The link is saved only after the API call returns, so a summary that fails or is
        // cancelled leaves any earlier link unchanged.
        sessions.save(localDocumentId, result.documentId)
        return result
    }

    override fun serverDocumentId(localDocumentId: String): String {
        return sessions.serverDocumentId(localDocumentId)
    }

    override suspend fun prepareDocumentChat(
        localDocumentId: String,
        documentText: String,
        onUpdate: (AiOfficeSummaryUpdate) -> Unit
    ): AiOfficeDocumentChatSession {
        if (localDocumentId.isBlank()) {
            throw IllegalArgumentException("Local document ID is empty.")
        }
        if (documentText.isBlank()) {
            throw IllegalArgumentException("There is no document text available for chat.")
        }

        // Reuse an existing server session before summarizing the document again.
        sessions.serverDocumentId(localDocumentId)
            .takeUnless { it.isBlank() }
            ?.let { documentId ->
                return AiOfficeDocumentChatSession(
                    documentId = documentId,
                    reused = true
                )
            }

        // This calls the class's own summarize rather than the API, so the new server ID is saved
        // and later chat calls can find it.
        val result = summarize(localDocumentId, documentText, onUpdate)
        return AiOfficeDocumentChatSession(
            documentId = result.documentId,
            reused = false
        )
    }

    override suspend fun chat(
        localDocumentId: String,
        message: String,
        onUpdate: (AiOfficeChatUpdate) -> Unit
    ): AiOfficeChatResult {
        val serverDocumentId = sessions.serverDocumentId(localDocumentId)
        // A blank stored ID means no summary has been saved for this document, so the message is
        // never sent to the API.
        if (serverDocumentId.isBlank()) {
            throw IllegalStateException(
                "This document has not been summarized yet. Summarize it before starting document chat."
            )
        }

        return api.chat(message, serverDocumentId, onUpdate)
    }

    /**
     * forceRefresh is passed straight to the API client, and the repository keeps no token of its
     * own.
     */
    suspend fun getAccessToken(forceRefresh: Boolean = false): String {
        return api.getAccessToken(forceRefresh)
    }
}
