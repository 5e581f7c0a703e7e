/*
 * Clears MainActivity's rateDialog reference when the dialog this listener was created for is
 * dismissed.
 */
package app.browse;

import android.app.Dialog;
import android.content.DialogInterface;

import com.synedor.documentreader.wordoffice.MainActivity;

public final class RateDialogDismissListener implements android.content.DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final Dialog dialog;



    public RateDialogDismissListener(MainActivity mainActivity, Dialog dialog) {

        this.activity = mainActivity;
        this.dialog = dialog;

    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The identity check stops an older dialog's dismissal from clearing a newer rate dialog
        // stored after it.
        if (activity.rateDialog == dialog) {
            activity.rateDialog = null;
        }
    }

}
