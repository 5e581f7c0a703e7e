package app.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;

import androidx.annotation.NonNull;

import com.ixronia.doc.scanner.view.DocumentCameraView;

/**
 * Follows the capture session createPreviewSession opens: once configured, the preview runs as a
 * repeating request with the current zoom, the session's readers start listening, and the view
 * is ready to take captures.
 */
public final class SessionCallback extends CameraCaptureSession.StateCallback {
    public final DocumentCameraView view;

    public SessionCallback(DocumentCameraView view) {
        this.view = view;
    }

    @Override
    public void onConfigured(@NonNull CameraCaptureSession session) {
        // The device may have closed while the session was being set up.
        if (view.cameraDevice == null || view.requestBuilder == null) {
            session.close();
            return;
        }
        view.captureSession = session;
        try {
            session.setRepeatingRequest(view.requestBuilder.build(), null, view.backgroundHandler);
            view.ready = true;
            // Frames now flow: the session's readers hand captures (and, when scanning, the
            // detection frames) to the view.
            view.cameraController.startListening(view.backgroundHandler, view.workerHandler);
            // Re-applies a zoom set before the session existed.
            view.applyZoom();
        } catch (CameraAccessException | IllegalStateException ignore) {
        }
    }

    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        view.ready = false;
    }
}
