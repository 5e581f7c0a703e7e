/*
 * Opens the style panel for one tab of a StyleToolbar. Action 0 picks color, 1 size, and any other
 * value opacity, each passed as the panel mode to StyleController.openPanel.
 */
package app.style;

import android.view.View;

import app.pdf.storage.SettingsResult;

public final class TabClickListener implements View.OnClickListener {
    public final int action;
    public final StyleToolbar owner;

    public TabClickListener(StyleToolbar owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // Expects listener to be the SettingsResult that updateToolbar installs, holding
                // the controller in value; a null listener makes the tap do nothing.
                if (owner.listener != null) {
                    StyleController.openPanel((StyleController) ((SettingsResult) owner.listener).value, 0);
                }
                return;
            case 1:
                if (owner.listener != null) {
                    StyleController.openPanel((StyleController) ((SettingsResult) owner.listener).value, 1);
                }
                return;
            default:
                if (owner.listener != null) {
                    StyleController.openPanel((StyleController) ((SettingsResult) owner.listener).value, 2);
                }
                return;
        }
    }
}
