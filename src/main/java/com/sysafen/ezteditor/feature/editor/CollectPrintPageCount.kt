/*
 * Allows native ads only when the print page count is two or more.
 */
package com.sysafen.ezteditor.feature.editor

internal suspend fun EditorFragment.collectPrintPageCount() {
    viewModel.printPageCount.collect { pages ->
        updateNativeAdEligibility(pages >= 2)
    }
}
