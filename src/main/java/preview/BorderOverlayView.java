package preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import androidx.annotation.Nullable;


/**
 * Draws the page border the scanner found over the camera preview: the quad filled and outlined,
 * with round marks on its corners. A border held steady long enough ("stable") is drawn in the
 * stable colours, so the user sees when a capture will be sharp. The look is set by
 * DocumentCameraView's setOverlay* setters.
 */
public class BorderOverlayView extends View {
    public int borderColor = 0xFFFFFFFF;
    public int borderColorStable = 0xFF34C759;
    /** Outline width in px. */
    public int borderWidth = dp(3f);
    /** Radius of the corner marks in px. */
    public int cornerRadius = dp(6f);
    public boolean cornerVisible = true;
    public int fillColor = 0x33FFFFFF;
    public int fillColorStable = 0x3334C759;

    /** The border's 4 corners as x,y pairs in this view's pixels, or null when none is shown. */
    @Nullable
    private int[] corners;
    private boolean stable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public BorderOverlayView(Context context) {
        super(context);
    }

    /**
     * Shows a border through {@code corners} (8 ints, x,y pairs in any order; null hides it),
     * in the stable colours when {@code stable}.
     */
    public void updateBorder(@Nullable int[] corners, boolean stable) {
        this.corners = corners != null && corners.length >= 8 ? corners.clone() : null;
        this.stable = stable;
        invalidate();
    }

    /** Hides the border, e.g. after scanning is turned off or the camera changes. */
    public void reset() {
        updateBorder(null, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] c = corners;
        if (c == null) {
            return;
        }
        // Corners may come in any order: they are joined in their order around the centre, so
        // the outline never crosses itself.
        float cx = (c[0] + c[2] + c[4] + c[6]) / 4f;
        float cy = (c[1] + c[3] + c[5] + c[7]) / 4f;
        Integer[] order = {0, 1, 2, 3};
        java.util.Arrays.sort(order, (a, b) -> Double.compare(
                Math.atan2(c[a * 2 + 1] - cy, c[a * 2] - cx),
                Math.atan2(c[b * 2 + 1] - cy, c[b * 2] - cx)));
        path.reset();
        path.moveTo(c[order[0] * 2], c[order[0] * 2 + 1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(c[order[i] * 2], c[order[i] * 2 + 1]);
        }
        path.close();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(stable ? fillColorStable : fillColor);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(stable ? borderColorStable : borderColor);
        canvas.drawPath(path, paint);

        if (cornerVisible && cornerRadius > 0) {
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < 4; i++) {
                canvas.drawCircle(c[i * 2], c[i * 2 + 1], cornerRadius, paint);
            }
        }
    }

    /** {@code value} dp in px, rounded half up. */
    private static int dp(float value) {
        return (int) (value * android.content.res.Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
