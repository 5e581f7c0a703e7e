/*
 * Zero-argument function value that calls replaceAllFind on the bound EditorViewModel receiver,
 * replacing every find match in one call.
 */
package com.sysafen.ezteditor.feature.editor

import kotlin.jvm.internal.FunctionReference

internal class ReplaceAllFindFunction(receiver: Any?) : FunctionReference(0, receiver, EditorViewModel::class.java, "replaceAllFind", "replaceAllFind()V", 0), () -> Any? {
    override fun invoke() {
        (receiver as EditorViewModel).replaceAllFind()
    }
}
