/*
 * Click listener that forwards the clicked view plus one stored target to one of four handlers.
 * The mode picks both the handler and the type the target is cast to.
 */
package com.pelnobex.pdf.info.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.pelnobex.pdf.info.wrapper.DocumentController;

public final class ControllerClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ControllerClickListener(Object t, int m) {
        mode = m;
        target = t;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 needs a DocumentController, 1 a TextView, 2 an AlertDialog, and any other value a
        // RunnableBoolean. A target of the wrong type throws ClassCastException at click time, not
        // when the listener is built.
        switch (mode) {
            case 0:
                FileFilterActions.onControllerClick((DocumentController) target, v);
                return;
            case 1:
                TextMenuActions.onTextViewClick((TextView) target, v);
                return;
            case 2:
                AlertDialogs.onDialogViewClick((AlertDialog) target, v);
                return;
            default:
                Dialogs.onRunnableBooleanClick((RunnableBoolean) target, v);
        }
    }
}
