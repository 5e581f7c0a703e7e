package app.camera;

import android.os.Handler;

import java.io.File;

import app.scan.ScannerPreviewHandler;

/**
 * One capture request of the document camera. The screen sets its options (where the capture
 * flies to, an optional delay and output file); the camera view fills in the page corners found
 * at request time and the screen to report to, then hands results back through
 * {@link #dispatch} on the main thread.
 */
public final class CaptureJob {
    /** Whether the capture is cropped to the page found (false for a direct result). */
    public boolean tapToFocus = true;
    /** The on-screen point the capture animates to (the thumbnail card), -1 for none. */
    public int tapToFocusX = -1;
    public int tapToFocusY = -1;
    public Long pauseDelayMs;
    public File outputFile;

    /** The page corners found when the capture was requested (8 ints), or null. */
    public int[] corners;
    /** Crop the picture to {@link #corners} when they were found. */
    public boolean crop = true;
    /** The screen that receives the page. */
    public ScannerPreviewHandler previewHandler;

    /**
     * Runs [task] and then [then] (if any) on [handler]'s thread. A {@link BitmapTask} delivers
     * its page to {@link #previewHandler}.
     */
    public void dispatch(Handler handler, Runnable task, Runnable then) {
        if (task instanceof BitmapTask) {
            ((BitmapTask) task).owner = this;
        } else if (task instanceof session.HideProcessingTask) {
            ((session.HideProcessingTask) task).owner = this;
        }
        handler.post(task);
        if (then != null) {
            handler.post(then);
        }
    }

    /** Posts [signal] (a capture progress signal) to [handler]'s thread; [extra] runs after it. */
    public void notifySignal(Handler handler, Runnable signal, Runnable extra) {
        dispatch(handler, signal, extra);
    }
}
