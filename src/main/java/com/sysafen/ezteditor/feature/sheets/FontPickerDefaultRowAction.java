package com.sysafen.ezteditor.feature.sheets;

// Runs an action on the captured target, picked by selector.
public final class FontPickerDefaultRowAction implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final Object target;

    /**
     * The target must be a Function1 (the font picker's onPick), and this is checked only at
     * invoke. (Selector 0, a snapshot of the in-cell editor for an older overlay, was dropped:
     * nothing constructs it, and the fragment now reads the editor's text and cursor directly;
     * 0 now runs like any other selector.)
     */
    public FontPickerDefaultRowAction(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            default: return ((kotlin.jvm.functions.Function1) target).invoke(null); // SheetDialogs.fontPicker's default row: onPick(null)
        }
    }
}
