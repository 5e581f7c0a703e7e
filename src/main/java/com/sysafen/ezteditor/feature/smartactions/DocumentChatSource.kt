/*
 * Describes a document's cached plain text for chat, with optional page-range and count metadata;
 * construction fails on a blank ID, title or text cache path.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.io.File

/**
 * toPage defaults to pageCount but never below 1, so a document with pageCount 0 spans page 1 to
 * page 1.
 */
data class DocumentChatSource(
    val localDocumentId: String,
    val title: String,
    val textCachePath: String,
    val family: SmartDocumentFamily,
    val pageCount: Int = 0,
    val wordCount: Int = 0,
    val characterCount: Int = 0,
    val pageTextCachePath: String = "",
    val fromPage: Int = 1,
    val toPage: Int = pageCount.coerceAtLeast(1)
) {
    init {
        require(localDocumentId.isNotBlank()) { "Local document ID is required." }
        require(title.isNotBlank()) { "Document title is required." }
        require(textCachePath.isNotBlank()) { "Document text cache path is required." }
    }

    val textFile: File
        get() = File(textCachePath)

    val pageTextFile: File
        get() = File(pageTextCachePath)
}
