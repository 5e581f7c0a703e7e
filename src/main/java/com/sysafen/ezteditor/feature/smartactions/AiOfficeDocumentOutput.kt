/*
 * Carries document output as inline JSON and/or a file URL; both are optional.
 */
package com.sysafen.ezteditor.feature.smartactions

internal data class AiOfficeDocumentOutput(
    val inlineJson: String? = null,
    val fileUrl: String? = null,
)
