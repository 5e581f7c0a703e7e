package com.sysafen.ezteditor.feature.sheets;

import android.view.View;

/**
 * One listener class serves all nine top bar buttons. Kinds 0 to 7 each have their own handler,
 * while 8 and any value outside that range open the menu.
 */
public final class SheetsTopBarClickListener implements View.OnClickListener {

    // Selects which handler is dispatched.
    public final int kind;
    public final SheetsTopBar topBar;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SheetsTopBar.onBackClick(this.topBar, view);
                return;
            case 1:
                SheetsTopBar.onUndoClick(this.topBar, view);
                return;
            case 2:
                SheetsTopBar.onRedoClick(this.topBar, view);
                return;
            case 3:
                SheetsTopBar.onSaveClick(this.topBar, view);
                return;
            case 4:
                SheetsTopBar.onShareClick(this.topBar, view);
                return;
            case 5:
                SheetsTopBar.onModeToggleClick(this.topBar, view);
                return;
            case 6:
                SheetsTopBar.onSearchClick(this.topBar, view);
                return;
            case 7:
                SheetsTopBar.onSmartClick(this.topBar, view);
                return;
            default:
                SheetsTopBar.onMenuClick(this.topBar, view);
                return;
        }
    }

    public SheetsTopBarClickListener(SheetsTopBar topBar, int kind) {
        this.kind = kind;
        this.topBar = topBar;
    }
}
