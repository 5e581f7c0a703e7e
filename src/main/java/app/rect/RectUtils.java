package app.rect;

import android.graphics.RectF;

/** Small rect helpers of the PDF editor's block geometry. */
public final class RectUtils {
    /** Page-point distance under which two edges count as the same (float noise of the mapping). */
    public static final float EPSILON = 0.001f;

    private RectUtils() {
    }

    /**
     * True when any edge of a and b is further apart than {@link #EPSILON}, i.e. aligning or
     * moving a block to b would actually change it.
     */
    public static boolean differs(RectF a, RectF b) {
        return Math.abs(a.left - b.left) > EPSILON || Math.abs(a.top - b.top) > EPSILON
                || Math.abs(a.right - b.right) > EPSILON || Math.abs(a.bottom - b.bottom) > EPSILON;
    }

    /**
     * Grows into so it also covers r; a null or empty r adds nothing, and an empty into becomes r
     * (RectF.union's rules).
     */
    public static void union(RectF into, RectF r) {
        if (r != null) {
            into.union(r);
        }
    }
}
