/*
 * Serves as one click listener for three dialogs, with mode deciding how owner and argument are
 * cast: mode 0 binds a font entry through the picker adapter, mode 1 submits the password field of
 * the password dialog, and any other mode dismisses a bottom sheet and then runs a stored Action.
 */
package com.sysafen.ezteditor.core.ui;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.sysafen.ezteditor.core.common.FontEntry;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import functions.Action;

public final class DialogClickListener implements View.OnClickListener {

    public final Object owner;
    public final Object argument;
    // Selects the owner and argument types and which handler onClick() calls
    public final int mode;

    public DialogClickListener(int mode, Object owner, Object argument) {
        this.mode = mode;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            // In this mode owner holds the FontEntry and argument holds the adapter, the reverse
            // of the roles the two fields play in mode 1.
            case 0: FontPickerSheet.Adapter.bind((FontEntry) owner, (FontPickerSheet.Adapter) argument, view);
                break;
            case 1: DocumentPasswordDialog.onOpenClicked((DocumentPasswordDialog) owner, (TextInputEditText) argument, view);
                break;
            default:
                // UnsavedChangesPrompt's buttons: close the prompt, then run the chosen action.
                ((BottomSheetDialog) owner).dismiss();
                ((Action) argument).invoke();
                break;
        }
    }
}
