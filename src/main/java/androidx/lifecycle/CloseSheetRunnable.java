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
    public final Object a;
    public final int b;

    public CloseSheetRunnable(Object host, int kind) {
        this.a = host;
        this.b = kind;
    }

    @Override
    public void run() {
        if (b == 2) {
            ((BottomSheetPanel) a).dismiss(2);
        } else {
            ((SheetOverlay) a).dismiss(2);
        }
    }
}
