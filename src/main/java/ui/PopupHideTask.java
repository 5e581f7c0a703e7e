package ui;

import android.widget.PopupWindow;

/** Closes the popup of its {@link PopupHost} if it is still showing when the press has lasted. */
public final class PopupHideTask implements Runnable {
    public final PopupHost host;

    public PopupHideTask(PopupHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        PopupWindow popup = host.popup;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
