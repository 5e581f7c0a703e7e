package com.sysafen.ezteditor.core.ui;

import android.view.View;

public final class DialogBarClickListener implements View.OnClickListener {

    public final Object owner;
    // 0 for a DocumentProtectionDialog owner, anything else for a FindReplaceBar
    public final int mode;

    /**
     * owner is not checked against mode here; a mismatch only surfaces as a ClassCastException on
     * the first click.
     */
    public DialogBarClickListener(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: ((DocumentProtectionDialog) owner).dismiss(); // the sheet's close icon
                break;
            default: FindReplaceBar.hideBar((FindReplaceBar) owner, v);
                break;
        }
    }
}
