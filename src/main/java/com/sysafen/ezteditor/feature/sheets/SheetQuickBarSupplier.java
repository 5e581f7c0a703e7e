package com.sysafen.ezteditor.feature.sheets;

import functions.Action;

/**
 * Quick bar action: kinds 0 to 7 map to bold, italic, underline, fill, merge, percent, insert row
 * below and fx. Kind 8 and any other value toggle the ribbon, so a bad kind does not fail.
 */
public final class SheetQuickBarSupplier implements Action {

    // Selects which handler is dispatched.
    public final int kind;
    public final SheetQuickBar quickBar;

    @Override // function.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SheetQuickBar.invokeOnBold(this.quickBar);
            case 1:
                return SheetQuickBar.invokeOnItalic(this.quickBar);
            case 2:
                return SheetQuickBar.invokeOnUnderline(this.quickBar);
            case 3:
                return SheetQuickBar.invokeOnFill(this.quickBar);
            case 4:
                return SheetQuickBar.invokeOnMerge(this.quickBar);
            case 5:
                return SheetQuickBar.invokeOnPercent(this.quickBar);
            case 6:
                return SheetQuickBar.invokeOnRowInsBelow(this.quickBar);
            case 7:
                return SheetQuickBar.invokeOnFx(this.quickBar);
            default:
                return SheetQuickBar.invokeOnToggleRibbon(this.quickBar);
        }
    }

    public SheetQuickBarSupplier(SheetQuickBar quickBar, int kind) {
        this.kind = kind;
        this.quickBar = quickBar;
    }
}
