/*
 * Dialog button listener that dismisses the dialog for any action code except 0; action 0 returns
 * without doing anything, so the dialog stays open.
 */
package colorpicker;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int action;

    public DismissClickListener(int i) {
        this.action = i;
    }

    private final void handleClick(DialogInterface dialog, int which) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
