/*
 * Applies each selection-rectangle emission to the document view, then the selection bar, then the
 * table bar.
 */
package com.sysafen.ezteditor.feature.editor

import kotlinx.coroutines.flow.FlowCollector

class SelectionRectsCollector(private val fragment: EditorFragment) : FlowCollector<FloatArray?> {
    override suspend fun emit(value: FloatArray?) {
        fragment.docView.setSelectionRectsValue(value)
        // The view gets the raw value, but updateSelbar receives an empty array when the value is
        // null.
        fragment.updateSelbar(value ?: FloatArray(0))
        // The table bar reads tableSel's current value, so it is refreshed on every selection
        // change as well.
        fragment.updateTableBar(fragment.viewModel.tableSel.value)
    }
}
