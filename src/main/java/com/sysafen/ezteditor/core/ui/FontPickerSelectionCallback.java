package com.sysafen.ezteditor.core.ui;

import com.sysafen.ezteditor.core.common.FontEntry;

import dialog.AppDialog;
import kotlin.jvm.functions.Function1;

public final class FontPickerSelectionCallback implements Function1 {

    public final AppDialog scope;
    public final Function1 onSelected;

    /**
     * The constructor takes onSelected before scope, but pickAndDismiss takes scope first; keep
     * both orders in step.
     */
    public FontPickerSelectionCallback(Function1 onSelected, AppDialog scope) {
        this.scope = scope;
        this.onSelected = onSelected;
    }

    @Override
    public final Object invoke(Object p1) {
        return FontPickerSheet.pickAndDismiss(scope, onSelected, (FontEntry) p1);
    }
}
