/*
 * Runnable that passes its stored target either to BookmarkActions as a DocumentController, for
 * mode 0, or to MyProgressDialog as a ProgressDialog, for any other mode.
 */
package com.pelnobex.pdf.info.view;

import android.app.ProgressDialog;

import com.pelnobex.pdf.info.wrapper.DocumentController;

public final class RunnableDispatcher implements Runnable {
    public final int mode;
    public final Object target;

    public RunnableDispatcher(Object t, int m) {
        mode = m;
        target = t;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                BookmarkActions.onControllerRun((DocumentController) target);
                return;
            default:
                MyProgressDialog.runWithProgress((ProgressDialog) target);
        }
    }
}
