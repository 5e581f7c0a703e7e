/*
 * Summary of a mutation, with detail lines that default to empty.
 */
package com.sysafen.ezteditor.feature.smartactions

data class SmartActionMutationResult(
    val summary: String,
    val details: List<String> = emptyList()
)
