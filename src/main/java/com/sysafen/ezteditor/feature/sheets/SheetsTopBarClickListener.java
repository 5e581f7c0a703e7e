/*
 * Maps a kind to one SheetsTopBar callback and runs it on click: 0 back, 1 undo, 2 redo, 3 save, 4
 * share, 5 mode toggle, 6 search, 7 smart, and any other value menu. Each callback is read from
 * the bar at click time, so replacing it on the bar later still takes effect.
 */
package com.sysafen.ezteditor.feature.sheets;

import android.view.View;

public final class SheetsTopBarClickListener implements View.OnClickListener {

    // Selects which handler is dispatched.
    public final int kind;
    public final SheetsTopBar topBar;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                fire(this.topBar.getOnBack());
                return;
            case 1:
                fire(this.topBar.getOnUndo());
                return;
            case 2:
                fire(this.topBar.getOnRedo());
                return;
            case 3:
                fire(this.topBar.getOnSave());
                return;
            case 4:
                fire(this.topBar.getOnShare());
                return;
            case 5:
                fire(this.topBar.getOnModeToggle());
                return;
            case 6:
                fire(this.topBar.getOnSearch());
                return;
            case 7:
                fire(this.topBar.getOnSmart());
                return;
            default:
                fire(this.topBar.getOnMenu());
                return;
        }
    }

    public SheetsTopBarClickListener(SheetsTopBar topBar, int kind) {
        this.kind = kind;
        this.topBar = topBar;
    }

    /** Runs a bar callback the way the bar's own click lambdas do: nothing when none is set. */
    private static void fire(kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        // An unset callback makes the click a no-op instead of a NullPointerException.
        if (callback != null) callback.invoke();
    }
}
