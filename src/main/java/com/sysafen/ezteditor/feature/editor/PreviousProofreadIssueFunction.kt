/*
 * Zero-argument function value that steps to the previous proofreading issue by calling
 * previousProofreadIssue on the bound EditorViewModel receiver.
 */
package com.sysafen.ezteditor.feature.editor

import kotlin.jvm.internal.FunctionReference

internal class PreviousProofreadIssueFunction(receiver: Any?) : FunctionReference(0, receiver, EditorViewModel::class.java, "previousProofreadIssue", "previousProofreadIssue()V", 0), () -> Any? {
    override fun invoke() {
        (receiver as EditorViewModel).previousProofreadIssue()
    }
}
