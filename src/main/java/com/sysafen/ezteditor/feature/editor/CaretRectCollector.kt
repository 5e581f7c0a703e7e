/*
 * Forwards each emitted caret rectangle, null included, unchanged to the document view's
 * setCaretRect.
 */
package com.sysafen.ezteditor.feature.editor

import kotlinx.coroutines.flow.FlowCollector

class CaretRectCollector(private val fragment: EditorFragment) : FlowCollector<FloatArray?> {
    override suspend fun emit(value: FloatArray?) = fragment.docView.setCaretRect(value)
}
