/*
 * Closes the bottom sheet dialog on click. Both branches on kind dismiss it, so every kind behaves
 * the same.
 */
package app.recent.ui;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DismissClickListener implements View.OnClickListener {

    public final int kind;

    public DismissClickListener(BottomSheetDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (kind != 0) {
            dialog.dismiss();
            return;
        }
        dialog.dismiss();
    }

    public final BottomSheetDialog dialog;
}
