/*
 * Pairs a Paint with a mutable stroke width offset that starts at 0. It gives the pair value
 * equality, hashing and a text form, all built from the paint and the offset.
 */
package app.path;

import android.graphics.Paint;

/**
 * Paint and stroke width offset used when drawing a path.
 */
public final class PaintOption {
    public final Paint paint;
    public float strokeWidthBias;


    public PaintOption(final Paint p) {
        paint = p;
        strokeWidthBias = 0f;
    }

    @Override
    public final boolean equals(Object o) {
        // The image resource is always 0.
        Integer imageRes = 0;
        if (this == o) {
            return true;
        }
        if (!(o instanceof PaintOption)) {
            return false;
        }
        PaintOption other = (PaintOption) o;
        // The offsets are compared as boxed Float values, so NaN equals NaN and 0.0 differs from
        // -0.0, which matches the Float.hashCode used in hashCode.
        return paint.equals(other.paint) && imageRes.equals(imageRes)
                && Float.valueOf(strokeWidthBias).equals(other.strokeWidthBias);
    }

    @Override
    public final int hashCode() {
        int result = paint.hashCode() * 31;
        result = (Integer.valueOf(0).hashCode() + result) * 31;
        return Float.hashCode(strokeWidthBias) + result;
    }

    @Override
    public final String toString() {
        return "PaintOption(paint=" + paint + ", imageRes=" + String.valueOf(Integer.valueOf(0)) + ", strokeWidthBias="
                + strokeWidthBias + ")";
    }
}
