/*
 * Zero-argument function value that moves back to the previous find match via previousFind on the
 * bound EditorViewModel.
 */
package com.sysafen.ezteditor.feature.editor

import kotlin.jvm.internal.FunctionReference

internal class PreviousFindFunction(receiver: Any?) : FunctionReference(0, receiver, EditorViewModel::class.java, "previousFind", "previousFind()V", 0), () -> Any? {
    override fun invoke() {
        (receiver as EditorViewModel).previousFind()
    }
}
