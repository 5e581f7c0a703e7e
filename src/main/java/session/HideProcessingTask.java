package session;

import app.camera.CaptureJob;

/**
 * A progress signal of one capture of the document camera, posted to the main thread through
 * {@link CaptureJob#dispatch} (which sets {@link #owner}). By {@link #kind}:
 * <ul>
 *   <li>0: the capture gave no picture; the screen's processing spinner goes and the shutter
 *       comes back;</li>
 *   <li>2: the cropped page is ready and follows at once; the spinner goes as for 0;</li>
 *   <li>3: the frame was taken and is being processed; the spinner the screen showed when it
 *       asked for the capture stays until 0 or 2 (or the page itself) arrives.</li>
 * </ul>
 */
public final class HideProcessingTask implements Runnable {
    public final int kind;
    /** The capture request this signal belongs to; set before the task runs. */
    public CaptureJob owner;

    public HideProcessingTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        CaptureJob callback = owner;
        // Kind 3 only marks the taken frame: processing goes on, so nothing is hidden yet.
        if (kind == 3 || callback == null || callback.previewHandler == null) {
            return;
        }
        callback.previewHandler.hideProcessing();
    }
}
