package preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;


/**
 * The tap-to-focus ring over the camera preview. Its colour and stroke width are set through
 * {@link #paint} by DocumentCameraView's setFocusOverlay* setters.
 */
public class FocusOverlayView extends View {
    /** Stroke of the ring. */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Centre of the ring in this view's pixels; the ring shows while {@link #focusVisible}. */
    public float focusX;
    public float focusY;
    public boolean focusVisible;

    public FocusOverlayView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(dp(2f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusVisible) {
            canvas.drawCircle(focusX, focusY, dp(36f), paint);
        }
    }

    /** {@code value} dp in px, rounded half up. */
    private static int dp(float value) {
        return (int) (value * android.content.res.Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
