/*
 * Zero-argument function value that calls replaceCurrentFind on the bound EditorViewModel
 * receiver, replacing only the match that is currently selected.
 */
package com.sysafen.ezteditor.feature.editor

import kotlin.jvm.internal.FunctionReference

internal class ReplaceCurrentFindFunction(receiver: Any?) : FunctionReference(0, receiver, EditorViewModel::class.java, "replaceCurrentFind", "replaceCurrentFind()V", 0), () -> Any? {
    override fun invoke() {
        (receiver as EditorViewModel).replaceCurrentFind()
    }
}
