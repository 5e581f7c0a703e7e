package com.sysafen.ezteditor.feature.editor

import android.widget.ImageView
import com.sysafen.ezteditor.core.common.FontEntry
import com.google.android.material.bottomsheet.BottomSheetDialog as AppDialog
import kotlin.jvm.functions.Function1

/**
 * kind picks the callback and fixes how target, extra and p1 are cast, so a p1 of the wrong type
 * throws ClassCastException. Any kind above 3 picks a font.
 */
class EditorCallbackAdapter(val kind: Int, val target: Any, val extra: Any) :
    Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> EditorFragment.onFootnoteEntered(target as EditorFragment, extra as UiEvent.OpenFootnoteSheet, p1 as String)
            1 -> EditorFragment.onChartDataEntered(target as EditorFragment, extra as UiEvent.OpenChartEditSheet, p1 as String)
            2 -> EditorFragment.onFormattingValueSelected(target as EditorFragment, extra as TextFormattingTarget, p1 as Int)
            3 -> EditorSheets.finishPreview(target as kotlin.jvm.internal.Ref.BooleanRef, extra as ImageView, p1 as Boolean)
            else -> EditorSheets.dismissAndPickFont(target as AppDialog, extra as Function1<Any?, Any?>, p1 as FontEntry)
        }
    }
}
