/*
 * Routes a view click, along with the stored Activity, to one of two static handlers in Dialogs.
 */
package com.pelnobex.pdf.info.view;

import android.app.Activity;
import android.view.View;

public final class ActivityClickListener implements View.OnClickListener {
    public final int mode;
    public final Activity activity;

    public ActivityClickListener(Activity a, int m) {
        mode = m;
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        // Only mode 0 picks onActivityClick; every other value, negatives included, falls through
        // to onActivityActionClick.
        switch (mode) {
            case 0:
                Dialogs.onActivityClick(activity, v);
                return;
            default:
                Dialogs.onActivityActionClick(activity, v);
        }
    }
}
