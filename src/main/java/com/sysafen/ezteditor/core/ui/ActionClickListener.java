/*
 * Adapts a stored Action to a view click: onClick passes the action and the clicked view to one of
 * four static handlers chosen by mode, the FindReplaceBar builders for modes 0 and 1 and the
 * dialog helpers otherwise.
 */
package com.sysafen.ezteditor.core.ui;

import android.view.View;

import functions.Action;

public final class ActionClickListener implements View.OnClickListener {

    public final Action action;
    // Selects which click handler onClick() calls
    public final int mode;

    public ActionClickListener(int mode, Action action) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: FindReplaceBar.createButton(action, v);
                break;
            case 1: FindReplaceBar.createTab(action, v);
                break;
            case 2: OfficeDialogStyleKt.showSingleChoiceDialog(action, v);
                break;
            // Any mode above 2 or below 0 opens the reader choice dialog.
            default: OfficeDialogStyleKt.showReaderChoiceDialog(action, v);
                break;
        }
    }
}
