package app.camera;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.view.MotionEvent;
import android.view.View;

import com.ixronia.doc.scanner.view.DocumentCameraView;

/**
 * Touches on the camera preview: two fingers pinch-zoom (when enabled), a single tap focuses and
 * meters on the tapped spot (when enabled), shows the focus ring there, and after 3 s goes back to
 * continuous autofocus. {@link #lastTap} and {@link #touchStarted} are shared with the view so
 * the state lasts across events.
 */
public final class TouchListener implements View.OnTouchListener {
    /** How long a tap focus holds before continuous autofocus resumes. */
    private static final long FOCUS_HOLD_MS = 3000L;
    /** Side of the metered square as a fraction of the sensor's shorter side. */
    private static final float FOCUS_AREA_FRACTION = 0.1f;

    public final DocumentCameraView view;
    /** Where the current touch went down, in preview pixels. */
    public final float[] lastTap;
    /** [0] is true while a one-finger touch that may still be a tap is down. */
    public final boolean[] touchStarted;

    public TouchListener(DocumentCameraView view, float[] lastTap, boolean[] touchStarted) {
        this.view = view;
        this.lastTap = lastTap;
        this.touchStarted = touchStarted;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (view.pinchToZoomEnabled && view.scaleDetector != null) {
            view.scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTap[0] = event.getX();
                lastTap[1] = event.getY();
                touchStarted[0] = true;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger makes this a pinch, never a tap.
                touchStarted[0] = false;
                return true;
            case MotionEvent.ACTION_UP:
                if (touchStarted[0] && view.tapToFocusEnabled) {
                    focusAt(v, lastTap[0], lastTap[1]);
                }
                touchStarted[0] = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchStarted[0] = false;
                return true;
            default:
                return true;
        }
    }

    /** Sends an autofocus/exposure trigger for the spot (x, y) of the preview {@code v}. */
    private void focusAt(View v, float x, float y) {
        CaptureRequest.Builder builder = view.requestBuilder;
        Rect active = view.activeArrayRect;
        if (builder == null || view.captureSession == null || active == null
                || v.getWidth() <= 0 || v.getHeight() <= 0) {
            return;
        }
        // Preview position as a fraction, turned into the sensor's orientation.
        float nx = x / v.getWidth();
        float ny = y / v.getHeight();
        float sx;
        float sy;
        switch (view.sensorOrientation) {
            case 90:
                sx = ny;
                sy = 1f - nx;
                break;
            case 180:
                sx = 1f - nx;
                sy = 1f - ny;
                break;
            case 270:
                sx = 1f - ny;
                sy = nx;
                break;
            default:
                sx = nx;
                sy = ny;
                break;
        }
        // The visible part of the sensor is the centred zoom crop.
        float zoom = Math.max(1f, view.zoom);
        float cropW = active.width() / zoom;
        float cropH = active.height() / zoom;
        float left = active.left + (active.width() - cropW) / 2f;
        float top = active.top + (active.height() - cropH) / 2f;
        int cx = (int) (left + sx * cropW);
        int cy = (int) (top + sy * cropH);
        int half = (int) (Math.min(active.width(), active.height()) * FOCUS_AREA_FRACTION / 2f);
        Rect area = new Rect(
                Math.max(active.left, cx - half), Math.max(active.top, cy - half),
                Math.min(active.right, cx + half), Math.min(active.bottom, cy + half));
        MeteringRectangle[] regions = {new MeteringRectangle(area, MeteringRectangle.METERING_WEIGHT_MAX)};

        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_REGIONS, regions);
        builder.set(CaptureRequest.CONTROL_AE_REGIONS, regions);
        try {
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            view.captureSession.capture(builder.build(), null, view.backgroundHandler);
            // The trigger is sent once; the repeating preview carries the regions without it.
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            view.captureSession.setRepeatingRequest(builder.build(), null, view.backgroundHandler);
        } catch (CameraAccessException | IllegalStateException ignore) {
            return;
        }

        view.focusOverlay.focusX = x + v.getLeft();
        view.focusOverlay.focusY = y + v.getTop();
        view.focusOverlay.focusVisible = true;
        view.focusOverlay.invalidate();

        if (view.focusResetTask != null) {
            view.mainHandler.removeCallbacks(view.focusResetTask);
        }
        view.focusResetTask = () -> {
            view.focusResetTask = null;
            view.focusOverlay.focusVisible = false;
            view.focusOverlay.invalidate();
            view.restartFocus();
        };
        view.mainHandler.postDelayed(view.focusResetTask, FOCUS_HOLD_MS);
    }
}
