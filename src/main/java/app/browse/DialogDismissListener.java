/*
 * Click listener that dismisses one dialog; every branch of the kind switch, including the
 * default, makes the same single dismiss call.
 */
package app.browse;

import android.app.Dialog;
import android.view.View;

/** Dismisses the given dialog; each kind belongs to a different screen's dialog. */
public final class DialogDismissListener implements View.OnClickListener {

    /**
     * Kind only selects a switch branch; no value changes the outcome, since all fourteen branches
     * dismiss.
     */
    public final int kind;
    public final Dialog dialog;

    /**
     * The dialog is held for the listener's lifetime, and a click on any view this listener is
     * attached to reaches it.
     */
    public DialogDismissListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog reference is read once before the switch, so every branch dismisses the
        // instance given to the constructor.
        Dialog dialog = this.dialog;
        switch (kind) {
            case 0: {
                dialog.dismiss();
                return;
            }
            case 1: {
                dialog.dismiss();
                return;
            }
            case 2: {
                dialog.dismiss();
                return;
            }
            case 3: {
                dialog.dismiss();
                return;
            }
            case 4: {
                dialog.dismiss();
                return;
            }
            case 5: {
                dialog.dismiss();
                return;
            }
            case 6: {
                dialog.dismiss();
                return;
            }
            case 7: {
                dialog.dismiss();
                return;
            }
            case 8: {
                dialog.dismiss();
                return;
            }
            case 9: {
                dialog.dismiss();
                return;
            }
            case 10: {
                dialog.dismiss();
                return;
            }
            case 11: {
                dialog.dismiss();
                return;
            }
            case 12: {
                dialog.dismiss();
                return;
            }
            // Kinds above 12 or below 0 land here and still dismiss the dialog, so an unexpected
            // kind does not leave it open.
            default: {
                dialog.dismiss();
                return;
            }
        }
    }
}
