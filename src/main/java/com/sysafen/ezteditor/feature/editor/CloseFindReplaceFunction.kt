/*
 * Bound function value that forwards each call to closeFindReplace on its EditorViewModel
 * receiver; any other receiver type fails the cast.
 */
package com.sysafen.ezteditor.feature.editor

import kotlin.jvm.internal.FunctionReference

internal class CloseFindReplaceFunction(receiver: Any?) : FunctionReference(0, receiver, EditorViewModel::class.java, "closeFindReplace", "closeFindReplace()V", 0), () -> Any? {
    override fun invoke() {
        (receiver as EditorViewModel).closeFindReplace()
    }
}
