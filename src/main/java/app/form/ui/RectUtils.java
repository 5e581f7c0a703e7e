/*
 * Geometry helpers for square handle rectangles and for keeping an offset inside the available
 * space.
 */
package app.form.ui;

import android.graphics.RectF;

public final class RectUtils {
    public static final int[] handleCounts = {3, 4, 5, 6};

    public static RectF rectAround(float x, float y, float half) {
        return new RectF(x - half, y - half, x + half, y + half);
    }

    /**
     * Keeps the span from offset to offset + extent inside available. It keeps a minSize margin on
     * both sides when there is room, uses no margin when only the span fits, and returns 0 when
     * even the span does not fit. Offset 5, extent 50, available 100 and minSize 10 give 10.
     */
    public static float clampOffset(float offset, float extent, float available, float minSize) {
        if (available >= (minSize * 2.0f) + extent) {
            return Math.max(minSize, Math.min(offset, (available - minSize) - extent));
        }
        if (available >= extent) {
            return Math.max(0.0f, Math.min(offset, available - extent));
        }
        return 0.0f;
    }

    /**
     * The handles come in the order top-left, top-right, bottom-left, bottom-right.
     */
    public static RectF[] cornerHandles(RectF rectF, float size) {
        float half = size / 2.0f;
        return new RectF[]{rectAround(rectF.left, rectF.top, half), rectAround(rectF.right, rectF.top, half), rectAround(rectF.left, rectF.bottom, half), rectAround(rectF.right, rectF.bottom, half)};
    }
}
