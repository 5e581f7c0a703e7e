/*
 * Carries a queue job's numeric status, error message and optional document output.
 */
package com.sysafen.ezteditor.feature.smartactions

internal data class AiOfficeQueueState(
    val status: Int,
    val errorMessage: String,
    val output: AiOfficeDocumentOutput?,
)
