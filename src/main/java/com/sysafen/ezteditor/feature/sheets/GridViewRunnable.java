/*
 * Wraps a GridView and a kind so that a GridView step can run later as a Runnable. Kind 0
 * invalidates the view, and any other kind reveals the editing rect.
 */
package com.sysafen.ezteditor.feature.sheets;

public final class GridViewRunnable implements Runnable {
    public final GridView gridView;

    // Selects which handler is dispatched.
    public final int kind;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                GridView.invalidateView(this.gridView);
                return;
            default:
                GridView.revealEditingRect(this.gridView);
                return;
        }
    }

    public GridViewRunnable(GridView gridView, int kind) {
        this.kind = kind;
        this.gridView = gridView;
    }
}
