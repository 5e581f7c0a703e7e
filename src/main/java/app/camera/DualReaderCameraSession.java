/*
 * Camera session with two YUV readers: a larger one at previewSize whose images go to
 * ImageReaderListener, and a small thumbnail reader whose size is reported as the output size.
 * configureSizes picks three sizes and must return true before createOutputSurfaces, which
 * rebuilds both readers and returns their surfaces. startListening attaches the listener and
 * schedules worker tasks, and release undoes all of it.
 */
package app.camera;

import android.content.res.Resources;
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

public final class DualReaderCameraSession extends BaseCameraSession {
    public Surface photoSurface;
    public Surface thumbnailSurface;

    public ImageReader photoReader;
    public ImageReader thumbnailReader;
    public Size thumbnailSize;

    public TaskRunnable pendingTimeout;

    public DualReaderCameraSession(int camId) {
        super(camId);
    }

    @Override
    public final ArrayList createOutputSurfaces() {
        // Old readers are closed first so repeated calls do not leave them open; the listener is
        // detached before the photo reader is closed.
        if (null != thumbnailReader) {
            thumbnailReader.close();
            thumbnailReader = null;
        }
        if (null != photoReader) {
            photoReader.setOnImageAvailableListener(null, null);
            photoReader.close();
            photoReader = null;
        }

        photoSurface = null;
        thumbnailSurface = null;

        // Holds a single image, so the listener must close each image before another can be
        // acquired.
        photoReader = ImageReader.newInstance(
                previewSize.getWidth(), previewSize.getHeight(),
                ImageFormat.YUV_420_888,
                1);


        thumbnailReader = ImageReader.newInstance(
                thumbnailSize.getWidth(), thumbnailSize.getHeight(),
                ImageFormat.YUV_420_888,
                2);

        photoSurface = photoReader.getSurface();
        thumbnailSurface = thumbnailReader.getSurface();

        // The photo surface comes first and the thumbnail surface second.
        ArrayList res = new ArrayList();
        res.add(photoSurface);
        res.add(thumbnailSurface);

        return res;
    }

    @Override
    public final void release(Handler handler) {
        // The pending timeout can only be removed through a handler, so a null handler leaves it
        // queued.
        if (null != handler) {
            TaskRunnable pt = pendingTimeout;
            if (null != pt) {
                handler.removeCallbacks(pt);
                pendingTimeout = null;
            }
        }

        // Drops any frame request that has not been served.
        frameRequested.set(false);

        if (null != thumbnailReader) {
            thumbnailReader.close();
            thumbnailReader = null;
        }
        if (null != photoReader) {
            photoReader.setOnImageAvailableListener(null, null);
            photoReader.close();
            photoReader = null;
        }

        photoSurface = null;
        thumbnailSurface = null;
    }


    @Override
    public final void startListening(Handler cameraHandler, Handler workerHandler) {
        if (null != photoReader) photoReader.setOnImageAvailableListener(new ImageReaderListener(this), cameraHandler);

        if ((null != workerHandler) && enabled) {
            // The timeout is kept so release can cancel it; nothing is scheduled when no worker
            // handler is given or the session is disabled.
            pendingTimeout = new TaskRunnable(this, false, workerHandler, 26);
            workerHandler.post(new TaskRunner(11, this, workerHandler));
        }
    }

    @Override
    public final boolean configureSizes(StreamConfigurationMap map, float ratio) {
        // The display-surface size aims its short side at the screen width, the photo reader at a
        // per-camera threshold and the thumbnail at 240 pixels; with a target of 240, 320x240
        // beats 640x480.
        int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int thresholdPix = CollectionUtils.thresholdFor(cameraId);

        photoSize = BaseCameraSession.chooseClosestSize(map.getOutputSizes(SurfaceHolder.class), ratio, displayWidth);
        previewSize = BaseCameraSession.chooseClosestSize(map.getOutputSizes(ImageFormat.YUV_420_888), ratio, thresholdPix);
        thumbnailSize = BaseCameraSession.chooseClosestSize(map.getOutputSizes(ImageFormat.YUV_420_888), ratio, 240);

        // False if any of the three lookups found no size.
        return (photoSize != null) && (previewSize != null) && (thumbnailSize != null);
    }

    @Override
    public final Size getOutputSize() {
        return thumbnailSize;
    }
}
