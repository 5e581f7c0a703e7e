package display;

import android.os.Build;
import android.view.WindowManager;

/** Display-cutout settings of a window (API 28 and up). */
public final class CutoutHelper {

    private CutoutHelper() {
    }

    /**
     * Sets how the window's content may extend into the display cutout; the caller writes the
     * attributes back to the window. Does nothing below API 28, where the field doesn't exist.
     */
    public static void setCutoutMode(WindowManager.LayoutParams lp, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = mode;
        }
    }
}
