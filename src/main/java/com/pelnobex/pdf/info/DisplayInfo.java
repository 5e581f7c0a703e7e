package com.pelnobex.pdf.info;

import android.os.Build;
import android.view.WindowManager;

/** Window setup for screens with a display cutout. */
public final class DisplayInfo {

    private DisplayInfo() {
    }

    /**
     * Lets the window draw into the cutout area on the short edges (Android 9 and later), so a
     * full-screen page has no black band beside a notch.
     */
    public static void setAttributes(WindowManager.LayoutParams attributes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && attributes != null) {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
