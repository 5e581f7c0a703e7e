package com.pelnobex.pdf.info.view;

import android.app.AlertDialog;
import android.view.View;

/** Steps of the alert dialogs whose layouts carry their own buttons. */
public final class AlertDialogs {
    private AlertDialogs() {
    }

    /** A close button inside the dialog's own layout: the dialog goes away. */
    public static void onDialogViewClick(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
}
