package com.sysafen.ezteditor.core.ui;

import com.sysafen.ezteditor.core.common.FontEntry;

import dialog.AppDialog;
import functions.UnaryFunction;

public final class FontPickerSelectionCallback implements UnaryFunction {

    public final AppDialog scope;
    public final UnaryFunction onSelected;

    /**
     * The constructor takes onSelected before scope, but pickAndDismiss takes scope first; keep
     * both orders in step.
     */
    public FontPickerSelectionCallback(UnaryFunction onSelected, AppDialog scope) {
        this.scope = scope;
        this.onSelected = onSelected;
    }

    @Override
    public final Object invoke(Object p1) {
        return FontPickerSheet.pickAndDismiss(scope, onSelected, (FontEntry) p1);
    }
}
