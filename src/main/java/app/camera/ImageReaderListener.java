/*
 * Handles each image from the session's photo reader. It takes the newest image and skips it
 * unless a frame was requested. It then tells the view's pending capture to hide its processing
 * state, converts the planes to a rotated or mirrored Bitmap and passes it to the view.
 */
package app.camera;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;

import com.ixronia.doc.scanner.view.DocumentCameraView;

import imaging.YuvConverter;
import shared.TaggedHolder;

public final class ImageReaderListener implements ImageReader.OnImageAvailableListener {
    public final DualReaderCameraSession cameraSession;

    public ImageReaderListener(DualReaderCameraSession session) {
        cameraSession = session;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        DualReaderCameraSession camera = cameraSession;

        // Older queued images are dropped; null means none is ready.
        final Image image = reader.acquireLatestImage();
        if (null == image) return;

        try {
            // Consumes one request atomically, so only the first image after a request is
            // converted.
            if (!camera.frameRequested.compareAndSet(true, false)) return;

            TaggedHolder holder = camera.viewRef;
            if (holder != null) {
                CaptureJob controller = ((DocumentCameraView) holder.payload).pendingCapture;
                if (controller != null) {
                    controller.notifySignal(((DocumentCameraView) holder.payload).mainHandler, new session.HideProcessingTask(3), null);
                }
            }

            Image.Plane[] planes = image.getPlanes();

            android.graphics.Bitmap result = YuvConverter.toBitmap(
                    planes[0].getBuffer(), planes[0].getRowStride(),
                    planes[1].getBuffer(),
                    planes[2].getBuffer(),
                    planes[1].getRowStride(),
                    planes[1].getPixelStride(),
                    image.getWidth(), image.getHeight(),
                    camera.rotation,
                    camera.mirrored ? 1 : 0);

            // Read again because the view link may change during conversion.
            holder = camera.viewRef;
            if (holder != null) ((DocumentCameraView) holder.payload).processCapturedBitmap(result);

        } catch (Exception ignored) {
            // A null bitmap tells the view that the capture failed.
            TaggedHolder holder = camera.viewRef;
            if (holder != null) ((DocumentCameraView) holder.payload).processCapturedBitmap(null);
        } finally {
            // Closed on every path, including skipped frames, so the reader's single image slot is
            // freed.
            image.close();
        }
    }
}
