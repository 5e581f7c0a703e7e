/*
 * An inclusive range of 1-based page numbers, checked when it is built; for example, 2 to 4
 * contains 2, 3 and 4.
 */
package com.sysafen.ezteditor.feature.smartactions

data class AiPageRange(
    val fromPage: Int,
    val toPage: Int
) {
    init {
        require(fromPage > 0) { "The first page must be at least 1." }
        require(toPage >= fromPage) { "The last page must not be before the first page." }
    }

    operator fun contains(pageNumber: Int): Boolean {
        return pageNumber in fromPage..toPage
    }
}
