/*
 * Wraps the fragment as a zero-argument callable that runs its editor-back handler.
 */
package com.sysafen.ezteditor.feature.sheets

import kotlin.jvm.internal.FunctionReference

/** Bound function reference to [SheetsFragment.handleEditorBack]. */
class HandleEditorBackAction(fragment: SheetsFragment) : FunctionReference(0, fragment, SheetsFragment::class.java, "handleEditorBack", "handleEditorBack()V", 0), () -> Any? {
    /**
     * Calling it yields Unit through handleBack.
     */
    override fun invoke() = handleBack()
    /**
     * Casts the bound receiver back to the fragment.
     */
    fun handleBack() {
        (receiver as SheetsFragment).handleEditorBack()
    }
}
