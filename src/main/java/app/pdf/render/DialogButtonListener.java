package app.pdf.render;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * A dialog button handler whose {@code action} decides what the button does, whichever button it
 * is. Action 1 closes the dialog: the colour picker uses it for Cancel and OK, since its wheel
 * already applied the colour as the user picked it.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final Dialog dialog;
    public final int action;

    public DialogButtonListener(Dialog dialog, int action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface clicked, int which) {
        switch (action) {
            default:
                dialog.dismiss();
                break;
        }
    }
}
