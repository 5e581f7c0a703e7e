package com.synedor.documentreader.wordoffice.data

/**
 * A match of a PDF text search: [index] is where it starts in the page text, [text] a snippet
 * around it in which the match runs from [start] to [end], on 0-based [page]. [isSelected] marks
 * the match the user stepped to and [isHighlighted] one drawn on the page.
 */
data class SearchResult(
    val index: Int,
    val start: Int,
    val end: Int,
    val text: String,
    val page: Int,
    var isSelected: Boolean,
    var isHighlighted: Boolean
)
