/*
 * One progress report during summarizing; any field left unset stays empty.
 */
package com.sysafen.ezteditor.feature.smartactions

data class AiOfficeSummaryUpdate(
    val message: String = "",
    val summary: String = "",
    val documentId: String = ""
)
