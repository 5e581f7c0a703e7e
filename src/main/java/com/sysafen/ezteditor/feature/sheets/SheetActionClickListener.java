package com.sysafen.ezteditor.feature.sheets;

import android.view.View;

// Runs the captured action on click through the owning bar's handler, picked by selector.
public final class SheetActionClickListener implements View.OnClickListener {
    public final int selector;
    public final kotlin.jvm.functions.Function0 action;

    /**
     * The selector picks the owning bar: 0 for the editor bar, 1 for the quick bar, 2 for a ribbon
     * chip, anything else for a ribbon button.
     */
    public SheetActionClickListener(int selector, kotlin.jvm.functions.Function0 action) {
        this.selector = selector;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Every bar's own click lambda is { action() }; the selector only names the bar.
        switch (this.selector) {
            case 0: action.invoke(); return;
            case 1: action.invoke(); return;
            case 2: action.invoke(); return;
            default: action.invoke(); return;
        }
    }
}
