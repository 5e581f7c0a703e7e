package session;

import android.graphics.Bitmap;

import com.ixronia.doc.scanner.view.DocumentCameraView;

import app.camera.BitmapTask;
import app.camera.CaptureJob;
import app.camera.CaptureFinishedTask;

/**
 * The crop path of a document-camera capture, posted to the main thread once the frame has been
 * cut to the page: the cropped page (with the corners it was cut along, in the pixels of the
 * 1080-wide copy) goes to the screen that asked for it, and then the camera view is free for the
 * next capture.
 */
public final class CroppedResultTask implements Runnable {
    public final DocumentCameraView view;
    /** The page cut out of the scaled frame (the scaled frame itself when no corners were found). */
    public final Bitmap cropped;
    /** The corners the page was cut along, in the scaled frame, or null. */
    public final int[] corners;
    /** Height of the scaled frame (1080 px wide). */
    public final int scaledHeight;
    public final CaptureJob callback;
    /** The full camera frame and the corners scaled to it. */
    public final Bitmap raw;
    public final int[] rawCorners;

    public CroppedResultTask(DocumentCameraView view, Bitmap cropped, int[] corners, int scaledHeight,
                             CaptureJob callback, Bitmap raw, int[] rawCorners) {
        this.view = view;
        this.cropped = cropped;
        this.corners = corners;
        this.scaledHeight = scaledHeight;
        this.callback = callback;
        this.raw = raw;
        this.rawCorners = rawCorners;
    }

    @Override
    public void run() {
        // The same delivery as the uncropped path, with the cut page in place of the frame.
        callback.dispatch(view.mainHandler, new BitmapTask(cropped, corners, 1), new CaptureFinishedTask(view, 0));
    }
}
