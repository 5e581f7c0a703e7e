/*
 * Forwards every layout info emission from the view model to the document view.
 */
package com.sysafen.ezteditor.feature.editor

import kotlinx.coroutines.flow.update

internal suspend fun EditorFragment.collectLayoutInfo() {
    viewModel.layoutInfo.collect { layoutInfo ->
        docView.setLayoutInfoValue(layoutInfo)
    }
}
