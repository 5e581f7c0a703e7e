package com.sysafen.ezteditor.feature.editor

import functions.Action

/**
 * kind 0 casts target to Ref.IntRef; every other kind expects a PdfReflowView.
 */
class EditorDeferredAction(val target: Any, val kind: Int) :
    Action {
    override fun invoke(): Any {
        return when (kind) {
            0 -> EditorSheets.selectedIndex(target as kotlin.jvm.internal.Ref.IntRef)
            else -> (target as PdfReflowView).onReadingInteractionStart?.invoke() ?: Unit
        }
    }
}
