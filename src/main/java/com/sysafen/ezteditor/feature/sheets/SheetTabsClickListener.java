/*
 * One click listener serving two owner types. Kind 0 casts owner to SheetTabsView and calls
 * handleClick, and any other kind casts it to SheetsFragment and calls statsClick, each with the
 * clicked view.
 */
package com.sysafen.ezteditor.feature.sheets;

import android.view.View;

public final class SheetTabsClickListener implements View.OnClickListener {

    // Selects which handler is dispatched.
    public final int kind;
    public final Object owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SheetTabsView.handleClick((SheetTabsView) this.owner, view);
                return;
            default:
                SheetsFragment.statsClick((SheetsFragment) this.owner, view);
                return;
        }
    }

    public SheetTabsClickListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
