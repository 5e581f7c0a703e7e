/*
 * Result of resolving a page range: either the selected pages with their count and bounds, or an
 * error.
 */
package com.sysafen.ezteditor.feature.convert

sealed interface PageRangeResolution {

    data class Valid(
        val pages: IntArray,
        val selectedCount: Int,
        val firstPage: Int,
        val lastPage: Int
    ) : PageRangeResolution

    data class Invalid(val error: PageRangeError) : PageRangeResolution
}
