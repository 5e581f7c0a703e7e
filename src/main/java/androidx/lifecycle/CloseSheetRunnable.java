package androidx.lifecycle;

import chrome.BottomSheetPanel;
import chrome.SheetOverlay;

/**
 * The close listener a sheet host gives the frame it shows, told apart by kind: 2 for a
 * BottomSheetPanel, 3 for a SheetOverlay. When the frame asks to close (its close button or
 * action), the host is dismissed with reason 2, an explicit close: it is not subject to the
 * host's cancelable flag, unlike reason 1 (back or outside tap).
 */
public final class CloseSheetRunnable implements Runnable {
    public final Object host;
    public final int kind;

    public CloseSheetRunnable(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            ((BottomSheetPanel) host).dismiss(2);
        } else {
            ((SheetOverlay) host).dismiss(2);
        }
    }
}
