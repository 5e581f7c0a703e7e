/*
 * Holds a source candidate together with an extension string, compared by value.
 */
package com.sysafen.ezteditor.feature.tools

data class ValidatedSource(
    val candidate: SourceCandidate,
    val extension: String
)
