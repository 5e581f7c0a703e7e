/*
 * Routes an editor action from one of the bar's two text fields to FindReplaceBar, using the query
 * handler for mode 0 and the replace handler otherwise, and returns that handler's boolean, which
 * tells Android whether the action was consumed.
 */
package com.sysafen.ezteditor.core.ui;

import android.view.KeyEvent;
import android.widget.TextView;

public final class FindReplaceEditorListener implements TextView.OnEditorActionListener {

    public final FindReplaceBar bar;
    // 0 for the query field, anything else for the replace field
    public final int mode;

    public FindReplaceEditorListener(FindReplaceBar bar, int mode) {
        this.mode = mode;
        this.bar = bar;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (mode) {
            case 0: return FindReplaceBar.onQueryEditor(bar, v, actionId, event);
            default: return FindReplaceBar.onReplaceEditor(bar, v, actionId, event);
        }
    }
}
