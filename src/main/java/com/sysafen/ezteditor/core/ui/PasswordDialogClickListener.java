/*
 * Hands a cancel press on the password dialog, with the dialog interface and button id, to
 * DocumentPasswordDialog.onCancelClicked.
 */
package com.sysafen.ezteditor.core.ui;

import android.content.DialogInterface;

public final class PasswordDialogClickListener implements DialogInterface.OnClickListener {

    public final DocumentPasswordDialog dialog;

    public PasswordDialogClickListener(DocumentPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DocumentPasswordDialog.onCancelClicked(dialog, dialogInterface, which);
    }
}
