package app.camera;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;

import com.ixronia.doc.scanner.view.DocumentCameraView;

import imaging.YuvConverter;
import shared.TaggedHolder;

public final class ImageReaderListener implements ImageReader.OnImageAvailableListener {
    public final DualReaderCameraSession __session;

    public ImageReaderListener(DualReaderCameraSession session) {
        __session = session;
    }

    @Override
    public final void onImageAvailable(ImageReader __reader) {
        DualReaderCameraSession __sess = __session;

        final Image __image = __reader.acquireLatestImage();
        if (null == __image) return;

        try {
            if (!__sess.frameRequested.compareAndSet(true, false)) return;

            TaggedHolder holder = __sess.viewRef;
            if (holder != null) {
                CaptureCallback controller = ((DocumentCameraView) holder.payload).pendingCapture;
                if (controller != null) {
                    controller.notifySignal(((DocumentCameraView) holder.payload).mainHandler, new session.HideProcessingTask(3), null);
                }
            }

            Image.Plane[] _planes = __image.getPlanes();

            android.graphics.Bitmap result = YuvConverter.toBitmap(
                    _planes[0].getBuffer(), _planes[0].getRowStride(),
                    _planes[1].getBuffer(),
                    _planes[2].getBuffer(),
                    _planes[1].getRowStride(),
                    _planes[1].getPixelStride(),
                    __image.getWidth(), __image.getHeight(),
                    __sess.rotation,
                    __sess.mirrored ? 1 : 0);

            holder = __sess.viewRef;
            if (holder != null) ((DocumentCameraView) holder.payload).processCapturedBitmap(result);

        } catch (Exception _ign) {
            TaggedHolder holder = __sess.viewRef;
            if (holder != null) ((DocumentCameraView) holder.payload).processCapturedBitmap(null);
        } finally {
            __image.close();
        }
    }
}
