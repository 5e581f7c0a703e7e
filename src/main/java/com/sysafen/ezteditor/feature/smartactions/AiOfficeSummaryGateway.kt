/*
 * Contract for summarizing a document's text, with optional progress reported through onUpdate.
 */
package com.sysafen.ezteditor.feature.smartactions

interface AiOfficeSummaryGateway {
    suspend fun summarize(
        localDocumentId: String,
        documentText: String,
        onUpdate: (AiOfficeSummaryUpdate) -> Unit = {}
    ): AiOfficeSummaryResult
}
