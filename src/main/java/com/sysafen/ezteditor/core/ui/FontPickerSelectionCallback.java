/*
 * Passes a picked font back to the caller: invoke dismisses the bottom sheet, then hands the
 * entry, cast to FontEntry, to onSelected, discards that callback's result and returns Unit.
 */
package com.sysafen.ezteditor.core.ui;

import com.sysafen.ezteditor.core.common.FontEntry;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import kotlin.jvm.functions.Function1;

public final class FontPickerSelectionCallback implements Function1 {

    /**
     * Dismissed before onSelected runs, so the sheet closes even if the callback throws.
     */
    public final BottomSheetDialog scope;
    public final Function1 onSelected;

    public FontPickerSelectionCallback(Function1 onSelected, BottomSheetDialog scope) {
        this.scope = scope;
        this.onSelected = onSelected;
    }

    @Override
    public final Object invoke(Object p1) {
        // As FontPickerSheet's pick: the sheet is dismissed before the callback runs.
        scope.dismiss();
        onSelected.invoke((FontEntry) p1);
        return kotlin.Unit.INSTANCE;
    }
}
