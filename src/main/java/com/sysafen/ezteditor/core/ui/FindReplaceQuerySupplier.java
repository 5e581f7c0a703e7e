/*
 * Wraps one FindReplaceBar action as an Action so a button or tab can run it later: modes 0 to 4
 * select the two tab switches, find previous, find next and replace one, and every other mode
 * replaces all, returning the handler's result.
 */
package com.sysafen.ezteditor.core.ui;

import functions.Action;

public final class FindReplaceQuerySupplier implements Action {

    public final FindReplaceBar bar;
    // Selects which bar action invoke() runs
    public final int mode;

    public FindReplaceQuerySupplier(FindReplaceBar bar, int mode) {
        this.mode = mode;
        this.bar = bar;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: return FindReplaceBar.onFindTabSelected(bar);
            case 1: return FindReplaceBar.onReplaceTabSelected(bar);
            case 2: return FindReplaceBar.onFindPrevious(bar);
            case 3: return FindReplaceBar.onFindNext(bar);
            case 4: return FindReplaceBar.onReplaceOne(bar);
            default: return FindReplaceBar.onReplaceAll(bar);
        }
    }
}
