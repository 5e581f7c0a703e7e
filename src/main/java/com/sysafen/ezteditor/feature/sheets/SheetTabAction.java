/*
 * Binds a SheetsFragment and a tab index to an Action. Kind 0 deletes that sheet through
 * tabDeleteSheet, and any other kind duplicates it through tabDuplicate; both return Unit.
 */
package com.sysafen.ezteditor.feature.sheets;

import functions.Action;

public final class SheetTabAction implements Action {
    public final SheetsFragment fragment;
    /**
     * Fixed at construction and passed unchanged to whichever handler runs.
     */
    public final int index;

    // Selects which handler is dispatched.
    public final int kind;

    @Override // function.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                SheetsFragment.tabDeleteSheet(this.fragment, this.index);
                return kotlin.Unit.INSTANCE;
            default:
                SheetsFragment.tabDuplicate(this.fragment, this.index);
                return kotlin.Unit.INSTANCE;
        }
    }

    public SheetTabAction(SheetsFragment fragment, int index, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.index = index;
    }
}
