/*
 * Keeps one RectF reference in a final field, stored as given without copying.
 */
package geometry;

import android.graphics.RectF;

public final class BoundsWrapper {
    public final RectF bounds;

    public BoundsWrapper(final RectF bounds) {
        this.bounds = bounds;
    }
}
