package com.sysafen.ezteditor.feature.sheets;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import functions.Action;

/**
 * Ties a dialog to the action its button should run. Kind 0 handles the confirm OK click, any
 * other kind a row click, and both receive the clicked view.
 */
public final class SheetDialogClickListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;

    // Selects which handler is dispatched.
    public final int kind;
    public final Action supplier;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
            default:
                // SheetDialogs' confirm button and picker rows alike: close the sheet, then act.
                this.dialog.dismiss();
                this.supplier.invoke();
                return;
        }
    }

    public SheetDialogClickListener(BottomSheetDialog dialog, Action supplier, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.supplier = supplier;
    }
}
