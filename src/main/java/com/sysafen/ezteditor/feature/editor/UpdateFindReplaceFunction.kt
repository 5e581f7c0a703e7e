/*
 * Adapts EditorViewModel.updateFindReplace into a four-argument function value, passing its two
 * strings and two booleans through unchanged and in order to the bound view model.
 */
package com.sysafen.ezteditor.feature.editor

import kotlin.jvm.internal.FunctionReference

internal class UpdateFindReplaceFunction(receiver: Any?) : FunctionReference(4, receiver, EditorViewModel::class.java, "updateFindReplace", "updateFindReplace(Ljava/lang/String;Ljava/lang/String;ZZ)V", 0), (String, String, Boolean, Boolean) -> Any? {
    override fun invoke(p1: String, p2: String, p3: Boolean, p4: Boolean) {
        (receiver as EditorViewModel).updateFindReplace(p1, p2, p3, p4)
    }
}
