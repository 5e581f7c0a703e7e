/*
 * Click listener that passes a stored View and the clicked view to FileSelectionActions. It calls
 * onFirstButtonClick for mode 0 and onSecondButtonClick for any other mode.
 */
package com.pelnobex.pdf.info.view;

import android.view.View;

public final class ViewClickListener implements View.OnClickListener {
    public final int mode;
    public final View view;

    public ViewClickListener(int m, View v) {
        mode = m;
        view = v;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                FileSelectionActions.onFirstButtonClick(view, v);
                return;
            default:
                FileSelectionActions.onSecondButtonClick(view, v);
        }
    }
}
