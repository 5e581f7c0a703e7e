package numeric;

/**
 * Limits for the draw tools' stroke widths (points), as the style panel's size slider allows them:
 * never below 1 pt, never above the tool's maximum.
 */
public final class QuadFilter {
    /** The thinnest stroke the size slider offers, in points. */
    public static final float MIN_WIDTH = 1f;

    private QuadFilter() {
    }

    /** {@code width} brought into [1, max]: 0.5 gives 1, 9 with max 8 gives 8, 4 stays 4. */
    public static float clamp(float width, float max) {
        return Math.max(MIN_WIDTH, Math.min(max, width));
    }
}
