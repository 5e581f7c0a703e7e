/*
 * Zero-argument function value that advances to the next find match by calling nextFind on the
 * bound EditorViewModel.
 */
package com.sysafen.ezteditor.feature.editor

import kotlin.jvm.internal.FunctionReference

internal class NextFindFunction(receiver: Any?) : FunctionReference(0, receiver, EditorViewModel::class.java, "nextFind", "nextFind()V", 0), () -> Any? {
    override fun invoke() {
        (receiver as EditorViewModel).nextFind()
    }
}
