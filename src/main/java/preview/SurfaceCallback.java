package preview;

import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.ixronia.doc.scanner.view.DocumentCameraView;

/**
 * Starts the preview session when the preview surface becomes ready: a camera that opened before
 * the surface existed could not start one (createPreviewSession waits for a valid surface).
 */
public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final DocumentCameraView view;

    public SurfaceCallback(DocumentCameraView view) {
        this.view = view;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        view.createPreviewSession();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        // The preview size is fixed by the camera setup; a new surface size needs no new session.
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // The capture session notices the lost surface itself; the camera is closed by its owner.
    }
}
