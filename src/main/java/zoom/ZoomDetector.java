package zoom;

import android.content.Context;

/**
 * The page view's context as the ink tools keep it: the eraser (app.ink.EraserController) reads
 * {@link #context} to show how many annotations an erase removed. InkTouchHandler makes one per
 * page view.
 */
public final class ZoomDetector {
    /** The page view's context; a null one makes the eraser skip its message. */
    public final Context context;

    /** {@code flag} is passed false by the one caller and changes nothing. */
    public ZoomDetector(Context context, boolean flag) {
        this.context = context;
    }
}
