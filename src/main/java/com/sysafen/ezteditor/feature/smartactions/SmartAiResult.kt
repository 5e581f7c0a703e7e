/*
 * Pairs a title with the content text of one AI result.
 */
package com.sysafen.ezteditor.feature.smartactions

data class SmartAiResult(
    val title: String,
    val content: String,
)
