package com.pelnobex.pdf.info.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * The "please wait" dialog of long book jobs. It is posted to show a moment after the job starts,
 * so quick jobs finish without it flashing; {@link #isShowing} says whether one is up now.
 */
public final class MyProgressDialog {
    public static volatile boolean isShowing;

    private MyProgressDialog() {
    }

    /** The posted show: the dialog comes up unless its activity has gone meanwhile. */
    public static void runWithProgress(ProgressDialog dialog) {
        Activity owner = dialog.getOwnerActivity();
        if (owner != null && (owner.isFinishing() || owner.isDestroyed())) {
            return;
        }
        dialog.show();
        isShowing = true;
    }

    /** The dialog was closed (job done or the user backed out). */
    public static void onDialogDismissed(DialogInterface dialog) {
        isShowing = false;
    }
}
