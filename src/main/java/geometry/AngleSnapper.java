package geometry;

/**
 * Placement helpers for the round magnifier bubble of the ink tools, plus a small per-owner
 * holder that remembers which tool it was made for.
 *
 * <p>The bubble is a circle of {@code radius} that should stay {@code margin} away from every
 * edge of a {@code width} x {@code height} view.
 */
public final class AngleSnapper {

    /** Which owner made this instance (e.g. 23 the ink touch handler, 25 the text overlay). */
    public final int kind;

    public AngleSnapper(int kind) {
        this.kind = kind;
    }

    /** True unless {@code value} is NaN or infinite. */
    public static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /**
     * How far a bubble centred on {@code v} would reach past the allowed area, summed over the
     * four sides; 0 when it fits. Example: radius 50, margin 10, centre x 40 overflows the left
     * side by 20.
     */
    public static double overflowPenalty(Vertex v, float radius, float margin, float width, float height) {
        double left = Math.max(0.0, margin - (v.x - radius));
        double top = Math.max(0.0, margin - (v.y - radius));
        double right = Math.max(0.0, (v.x + radius) - (width - margin));
        double bottom = Math.max(0.0, (v.y + radius) - (height - margin));
        return left + top + right + bottom;
    }

    /**
     * Moves one coordinate of the bubble centre so the bubble lies within the margins on that
     * axis; when the axis is too short for the bubble it is centred.
     */
    public static float clampToBounds(float value, float radius, float margin, float size) {
        float min = margin + radius;
        float max = size - margin - radius;
        if (max < min) {
            return size / 2f;
        }
        return Math.max(min, Math.min(max, value));
    }
}
