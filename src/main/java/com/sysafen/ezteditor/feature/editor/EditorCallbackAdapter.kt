package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.common.FontEntry
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.functions.Function1

/**
 * kind picks the callback and fixes how target, extra and p1 are cast, so a p1 of the wrong type
 * throws ClassCastException. Any kind above 2 picks a font. (Kind 3, the chart-preview finish of an
 * older chart sheet that edited a chart model, was dropped: nothing constructs it, and the chart
 * sheet now edits the engine's chart JSON with its own preview.)
 */
class EditorCallbackAdapter(val kind: Int, val target: Any, val extra: Any) :
    Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> EditorFragment.onFootnoteEntered(target as EditorFragment, extra as UiEvent.OpenFootnoteSheet, p1 as String)
            1 -> EditorFragment.onChartDataEntered(target as EditorFragment, extra as UiEvent.OpenChartEditSheet, p1 as String)
            2 -> EditorFragment.onFormattingValueSelected(target as EditorFragment, extra as TextFormattingTarget, p1 as Int)
            else -> EditorSheets.dismissAndPickFont(target as BottomSheetDialog, extra as (FontEntry?) -> Any?, p1 as FontEntry)
        }
    }
}
