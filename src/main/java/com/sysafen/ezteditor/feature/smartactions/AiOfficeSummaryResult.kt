/*
 * Holds a finished summary and the server's ID for that document.
 */
package com.sysafen.ezteditor.feature.smartactions

data class AiOfficeSummaryResult(
    val summary: String,
    val documentId: String
)
