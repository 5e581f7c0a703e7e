/*
 * Pushes each emitted document generation number into the view's document view.
 */
package com.sysafen.ezteditor.feature.editor

import kotlinx.coroutines.flow.FlowCollector

internal class GenerationCollector(private val view: PdfReflowView) : FlowCollector<Int> {
    override suspend fun emit(value: Int) = view.docView.setDocGeneration(value)
}
