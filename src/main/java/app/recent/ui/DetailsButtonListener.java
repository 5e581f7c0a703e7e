package app.recent.ui;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A button of the file details dialog. Every kind (OK and close, on the home tabs and on the
 * recent list) closes the dialog; the details are read-only.
 */
public final class DetailsButtonListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;
    public final int kind;

    public DetailsButtonListener(BottomSheetDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
