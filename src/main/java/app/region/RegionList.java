package app.region;

import android.view.KeyEvent;

/** Key helpers of the PDF editor's hardware-keyboard shortcuts. */
public final class RegionList {
    private RegionList() {
    }

    /** True when either Ctrl key is held with the event (Ctrl+Z, Ctrl+C ...). */
    public static boolean isCtrlDown(KeyEvent event) {
        return event.isCtrlPressed();
    }
}
