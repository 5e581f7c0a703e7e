package com.sysafen.ezteditor.feature.sheets;

// Runs an action on the captured target, picked by selector.
public final class SheetOverlaySupplier implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final Object target;

    /**
     * The target must be a CellEditorOverlay for selector 0 and an mo.l for any other selector,
     * and this is checked only at invoke.
     */
    public SheetOverlaySupplier(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0: return CellEditorOverlay.snapshot((CellEditorOverlay) target);
            default: return ((kotlin.jvm.functions.Function1) target).invoke(null); // SheetDialogs.fontPicker's default row: onPick(null)
        }
    }
}
