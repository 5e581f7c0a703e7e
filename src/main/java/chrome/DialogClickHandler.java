/*
 * Click listener for the password dialog's two buttons, picked by kind: kind 0 cancels the dialog
 * and every other kind submits the password.
 */
package chrome;

import android.view.View;

import app.pdf.render.DocumentEventRunnable;

public final class DialogClickHandler implements View.OnClickListener {
    public final int kind;
    public final PasswordDialog owner;

    public DialogClickHandler(PasswordDialog passwordDialog, int kind) {
        this.kind = kind;
        this.owner = passwordDialog;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        PasswordDialog passwordDialog = this.owner;
        switch (kind) {
            case 0:
                // The dismissed flag is shared with onBackPressed and submitPassword, so dismiss
                // and the onDismiss callback run once even if the button is tapped again.
                if (!passwordDialog.dismissed) {
                    passwordDialog.dismissed = true;
                    passwordDialog.dismiss();
                    DocumentEventRunnable documentEventRunnable = passwordDialog.onDismiss;
                    if (documentEventRunnable != null) {
                        documentEventRunnable.run();
                        return;
                    }
                    return;
                }
                return;
            default:
                // submitPassword does nothing once the dialog has been dismissed.
                passwordDialog.submitPassword();
                return;
        }
    }
}
