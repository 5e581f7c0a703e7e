package preview;

import android.annotation.SuppressLint;
import android.hardware.camera2.CameraAccessException;
import android.view.ViewTreeObserver;

import com.ixronia.doc.scanner.view.DocumentCameraView;

import java.util.concurrent.TimeUnit;

/**
 * Opens the camera {@link #cameraId} once the preview has been laid out at the size setupCamera
 * asked for. It runs once: it takes itself off the view tree first. The camera lock taken here
 * is released by the device callback (StateCallback), or here when the open fails.
 */
public final class CameraOpenOnLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    public final DocumentCameraView view;
    public final String cameraId;

    public CameraOpenOnLayout(DocumentCameraView view, String cameraId) {
        this.view = view;
        this.cameraId = cameraId;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onGlobalLayout() {
        view.previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (view.layoutListener == this) {
            view.layoutListener = null;
        }
        try {
            if (!view.cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                return;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        try {
            view.cameraManager.openCamera(cameraId, view.stateCallback, view.backgroundHandler);
        } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
            view.cameraLock.release();
        }
    }
}
