/*
 * Summary scope and output name; entire-document mode follows from the scope.
 */
package com.sysafen.ezteditor.feature.smartactions

data class SummaryUiPlan(
    val scope: SummaryTextScope,
    val outputName: String,
) {
    val summarizesEntireDocument: Boolean
        get() = scope == SummaryTextScope.ENTIRE_DOCUMENT
}
