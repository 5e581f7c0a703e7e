/*
 * Turns a PairResultResponse callback into a call on Dialogs. It casts the two untyped results to
 * a String and a Dialog and forwards them with the stored Activity.
 */
package com.pelnobex.pdf.info.view;

import android.app.Activity;
import android.app.Dialog;

import com.pelnobex.android.utils.PairResultResponse;

public final class ActivityResponseHandler implements PairResultResponse {
    public final int mode;
    public final Activity activity;

    public ActivityResponseHandler(Activity a, int m) {
        mode = m;
        activity = a;
    }

    @Override
    public final boolean onResultRecive(Object obj, Object obj2) {
        int i = mode;
        // The caller must supply a String first and a Dialog second, or ClassCastException is
        // thrown before either handler runs.
        String str = (String) obj;
        Dialog dialog = (Dialog) obj2;
        // Mode 0 selects onDialogTextResult and any other mode onDialogTextConfirm, and the
        // handler's boolean is returned unchanged.
        switch (i) {
            case 0:
                return Dialogs.onDialogTextResult(activity, str, dialog);
            default:
                return Dialogs.onDialogTextConfirm(activity, str, dialog);
        }
    }
}
