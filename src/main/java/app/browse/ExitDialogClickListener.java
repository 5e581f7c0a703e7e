/*
 * Handles clicks on the exit dialog's buttons, with index choosing the button. Index 0 always
 * closes the app, and any other index closes it only when the main activity is not on tab 1.
 */
package app.browse;

import android.app.Dialog;
import android.view.View;

import com.synedor.documentreader.wordoffice.MainActivity;

public final class ExitDialogClickListener implements android.view.View.OnClickListener {
    public final int index;
    public final Dialog dialog;
    public final MainActivity activity;


    public ExitDialogClickListener(Dialog dialog, MainActivity mainActivity, int index) {
        this.index = index;
        this.dialog = dialog;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {

        int index = this.index;
        MainActivity mainActivity = this.activity;
        Dialog dialog = this.dialog;
        // Both branches dismiss the dialog first and then skip finish() if the activity is already
        // finishing.
        switch (index) {
            case 0: {
                String defaultTab = MainActivity.defaultTab;
                dialog.dismiss();
                if (mainActivity.isFinishing()) {
                    return;
                }
                mainActivity.finish();
                return;
            }

            default: {
                String defaultTab = MainActivity.defaultTab;
                dialog.dismiss();
                // With currentTab equal to 1, the dialog only closes and the activity stays open.
                if (mainActivity.currentTab != 1) {
                    if (mainActivity.isFinishing()) {
                        return;
                    }

                    mainActivity.finish();

                }
            }
        }
    }
}
