// Stand-in for the device's camera list behind android.hardware.camera2.CameraManager: the JVM host
// has no camera, so this host has one back camera ("0", sensor mounted upright) with 4:3 preview and
// YUV sizes; opening it, its sessions (ShadowFrameSession) and its frames (ShadowFrameImage) are
// the rest of the camera stand-in.
// Register it: shadows=nativestub.camera.ShadowBackCameraManager (robolectric.properties).
package nativestub.camera;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** A camera list that holds the stand-in back camera unless cameras were added otherwise. */
@Implements(CameraManager.class)
public class ShadowBackCameraManager extends ShadowCameraManager {
    /** The back camera's id. */
    public static final String BACK_CAMERA_ID = "0";

    @Implementation
    @Override
    protected String[] getCameraIdList() throws CameraAccessException {
        addBackCameraIfNone();
        return super.getCameraIdList();
    }

    @Implementation
    @Override
    protected CameraCharacteristics getCameraCharacteristics(String cameraId) {
        addBackCameraIfNone();
        return super.getCameraCharacteristics(cameraId);
    }

    /** Adds the back camera when the list is still empty, as a device always has its camera. */
    private void addBackCameraIfNone() {
        try {
            if (super.getCameraIdList().length > 0) return;
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // Upright: the host's bitmaps lose their pixels when turned by a matrix.
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 0);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(640, 480))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240))
                .build());
        addCamera(BACK_CAMERA_ID, characteristics);
    }
}
