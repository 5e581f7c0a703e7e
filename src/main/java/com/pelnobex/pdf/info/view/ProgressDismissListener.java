/*
 * Stateless dismiss listener that hands every dismissed dialog straight to
 * MyProgressDialog.onDialogDismissed.
 */
package com.pelnobex.pdf.info.view;

import android.content.DialogInterface;

public final class ProgressDismissListener implements DialogInterface.OnDismissListener {
    public ProgressDismissListener() {
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MyProgressDialog.onDialogDismissed(dialogInterface);
    }
}
