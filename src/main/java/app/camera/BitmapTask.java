package app.camera;

import android.graphics.Bitmap;

/**
 * A captured page on its way to the screen that asked for it: the bitmap and the page corners
 * found in it (8 ints, or null). Delivered by {@link CaptureJob#dispatch}.
 */
public final class BitmapTask implements Runnable {
    public final Bitmap bitmap;
    public final int[] corners;
    public final int kind;
    /** Set by CaptureJob before the task runs: the receiver of the page. */
    CaptureJob owner;

    public BitmapTask(Bitmap bitmap, int[] corners, int kind) {
        this.bitmap = bitmap;
        this.corners = corners;
        this.kind = kind;
    }

    @Override
    public void run() {
        CaptureJob callback = owner;
        if (callback != null && callback.previewHandler != null) {
            callback.previewHandler.onBitmapReady(bitmap, corners);
        }
    }
}
