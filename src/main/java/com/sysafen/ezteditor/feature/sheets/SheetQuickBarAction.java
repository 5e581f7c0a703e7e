/*
 * Turns one SheetQuickBar button into an Action, with kind picking which of the bar's callbacks to
 * read. Kind 0 reads getOnBold through to kind 7, which reads getOnFx, and any other value, such
 * as 8 or -1, reads getOnToggleRibbon. The callback is fetched from the bar on every invoke, so
 * one set on the bar after construction still runs.
 */
package com.sysafen.ezteditor.feature.sheets;

import functions.Action;

public final class SheetQuickBarAction implements Action {

    // Selects which handler is dispatched.
    public final int kind;
    public final SheetQuickBar quickBar;

    @Override // function.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return fire(this.quickBar.getOnBold());
            case 1:
                return fire(this.quickBar.getOnItalic());
            case 2:
                return fire(this.quickBar.getOnUnderline());
            case 3:
                return fire(this.quickBar.getOnFill());
            case 4:
                return fire(this.quickBar.getOnMerge());
            case 5:
                return fire(this.quickBar.getOnPercent());
            case 6:
                return fire(this.quickBar.getOnRowInsBelow());
            case 7:
                return fire(this.quickBar.getOnFx());
            default:
                return fire(this.quickBar.getOnToggleRibbon());
        }
    }

    public SheetQuickBarAction(SheetQuickBar quickBar, int kind) {
        this.kind = kind;
        this.quickBar = quickBar;
    }

    /** Runs a bar callback the way the bar's own lambdas do: nothing when none is set; Unit either way. */
    private static Object fire(kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        // A missing callback is skipped rather than throwing, and Unit is returned in both cases.
        if (callback != null) callback.invoke();
        return kotlin.Unit.INSTANCE;
    }
}
