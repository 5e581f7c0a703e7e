package preview;

import android.hardware.camera2.CameraDevice;

import androidx.annotation.NonNull;

import com.ixronia.doc.scanner.view.DocumentCameraView;

/**
 * Follows the camera device of the document camera: once it opens, the preview session starts;
 * when it is lost or fails, it is closed and forgotten. Each outcome releases the camera lock
 * that was taken for the open.
 */
public final class StateCallback extends CameraDevice.StateCallback {
    public final DocumentCameraView view;

    public StateCallback(DocumentCameraView view) {
        this.view = view;
    }

    @Override
    public void onOpened(@NonNull CameraDevice camera) {
        view.cameraLock.release();
        view.cameraDevice = camera;
        view.createPreviewSession();
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice camera) {
        view.cameraLock.release();
        camera.close();
        view.cameraDevice = null;
    }

    /** An error leaves the device unusable, so it is handled as a disconnect. */
    @Override
    public void onError(@NonNull CameraDevice camera, int error) {
        onDisconnected(camera);
    }
}
