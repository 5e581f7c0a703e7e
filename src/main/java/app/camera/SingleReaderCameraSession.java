/*
 * Camera session with one YUV reader at previewSize, which is also reported as the output size. It
 * follows the same lifecycle as the dual-reader session but attaches no image listener itself. Its
 * volatile active flag is true only between startListening and the next createOutputSurfaces or
 * release.
 */
package app.camera;

import android.graphics.ImageFormat;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import app.task2.TaskRunner;
import app.tasks2.TaskRunnable;
import app.util3.CollectionUtils;

public final class SingleReaderCameraSession extends BaseCameraSession {
    public Surface surface;
    public ImageReader reader;

    public TaskRunnable pendingTimeout;
    public volatile boolean active;

    public SingleReaderCameraSession(int camId) {
        super(camId);
    }

    @Override
    public final ArrayList createOutputSurfaces() {
        active = false;
        if (null != reader) {
            reader.setOnImageAvailableListener(null, null);
            reader.close();
            reader = null;
        }
        surface = null;
        // Up to two images can be held at once; configureSizes must have set previewSize first.
        reader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
        surface = reader.getSurface();
        ArrayList res = new ArrayList();
        res.add(surface);
        return res;
    }

    @Override
    public final void release(Handler handler) {
        active = false;
        if (null != handler) {
            TaskRunnable pt = pendingTimeout;
            if (null != pt) {
                // Removing the timeout needs a handler; with null it stays queued.
                handler.removeCallbacks(pt);
                pendingTimeout = null;
            }
        }
        frameRequested.set(false);
        active = false;
        if (null != reader) {
            reader.setOnImageAvailableListener(null, null);
            reader.close();
            reader = null;
        }
        surface = null;
    }

    @Override
    public final void startListening(Handler cameraHandler, Handler workerHandler) {
        active = true;
        // With no worker handler the tasks run on the camera handler; unlike the dual session,
        // this ignores enabled.
        if (workerHandler == null) workerHandler = cameraHandler;

        pendingTimeout = new TaskRunnable(this, false, workerHandler, 27);
        workerHandler.post(new TaskRunner(12, this, workerHandler));
    }

    @Override
    public final boolean configureSizes(StreamConfigurationMap map, float ratio) {
        // Both sizes aim their short side at the same per-camera threshold.
        int maxDim = CollectionUtils.thresholdFor(cameraId);

        photoSize = BaseCameraSession.chooseClosestSize(map.getOutputSizes(SurfaceHolder.class), ratio, maxDim);
        previewSize = BaseCameraSession.chooseClosestSize(map.getOutputSizes(ImageFormat.YUV_420_888), ratio, maxDim);

        return (photoSize != null) && (previewSize != null);
    }

    @Override
    public final Size getOutputSize() {
        return previewSize;
    }
}
