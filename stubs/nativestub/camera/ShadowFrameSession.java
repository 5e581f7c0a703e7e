// Stand-in for the frame flow of a camera2 capture session (CameraCaptureSessionImpl): the JVM host
// has no camera, and Robolectric's session takes requests but sends no frame. Here a repeating
// request sends a plain frame to each of its target surfaces every FRAME_MILLIS on the session's
// handler until another request replaces it or the session closes; a single capture sends one.
// An ImageReader target then has an image of its own size (pixels: ShadowFrameImage); a preview
// surface gets the frame drawn in the same grey.
// Register it: shadows=nativestub.camera.ShadowFrameSession (robolectric.properties).
package nativestub.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

/** A capture session that sends the stand-in camera's frames to its requests' targets. */
@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class ShadowFrameSession extends ShadowCameraCaptureSessionImpl {
    /** Time between two frames of a repeating request (10 frames a second). */
    public static final long FRAME_MILLIS = 100;

    private volatile CaptureRequest repeating;
    private volatile boolean closed;
    private Handler handler;

    /** Starts (or replaces) the repeating request; its frames go out on [handler]'s thread. */
    @Implementation
    @Override
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
            Handler handler) throws CameraAccessException {
        boolean running = repeating != null;
        repeating = request;
        this.handler = handlerOrCurrent(handler);
        if (!running) this.handler.post(this::repeat);
        return super.setRepeatingRequest(request, callback, handler);
    }

    /** Sends one frame to the request's targets. */
    @Implementation
    @Override
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler)
            throws CameraAccessException {
        handlerOrCurrent(handler).post(() -> {
            if (!closed) send(request);
        });
        return super.capture(request, callback, handler);
    }

    /** Ends the frames, then tells the session's callback it closed. */
    @Implementation
    @Override
    protected void close() {
        closed = true;
        repeating = null;
        super.close();
    }

    private void repeat() {
        CaptureRequest request = repeating;
        if (closed || request == null) return;
        send(request);
        handler.postDelayed(this::repeat, FRAME_MILLIS);
    }

    /** Draws one plain frame into each target surface and posts it. */
    private static void send(CaptureRequest request) {
        int grey = ShadowFrameImage.FRAME_LUMA;
        for (Surface target : request.getTargets()) {
            Canvas canvas = target.lockCanvas(null);
            canvas.drawColor(Color.rgb(grey, grey, grey));
            target.unlockCanvasAndPost(canvas);
        }
    }

    private static Handler handlerOrCurrent(Handler handler) {
        return handler != null ? handler : new Handler(Looper.myLooper());
    }
}
