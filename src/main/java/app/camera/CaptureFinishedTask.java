package app.camera;

import com.ixronia.doc.scanner.view.DocumentCameraView;

/** Frees the camera view for the next capture once the previous one has been handled. */
public final class CaptureFinishedTask implements Runnable {
    public final DocumentCameraView view;
    public final int kind;

    public CaptureFinishedTask(DocumentCameraView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        view.captureInProgress = false;
    }
}
