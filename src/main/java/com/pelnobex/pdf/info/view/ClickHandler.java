/*
 * Click listener that holds two untyped objects, casts them according to the mode, and passes them
 * with the clicked view to ResultActions or Dialogs.
 */
package com.pelnobex.pdf.info.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnobex.pdf.info.wrapper.DocumentController;

public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final Object first;
    public final Object second;

    public ClickHandler(int m, Object f, Object s) {
        mode = m;
        first = f;
        second = s;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 expects a DocumentController then a Runnable, mode 1 a RunnableBoolean then an
        // Activity, and any other mode an Activity then a LinearLayout. A wrong pairing fails only
        // when the click happens.
        switch (mode) {
            case 0:
                ResultActions.onControllerClick((DocumentController) first, (Runnable) second, v);
                return;
            case 1:
                Dialogs.onRunnableActivityClick((RunnableBoolean) first, (Activity) second, v);
                return;
            default:
                Dialogs.onLayoutClick((Activity) first, (LinearLayout) second, v);
        }
    }
}
