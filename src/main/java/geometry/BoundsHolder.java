/*
 * Mutable holder of a bounds rectangle, a radius and a list of children; bounds starts null and
 * radius starts at zero.
 */
package geometry;

import android.graphics.RectF;

import java.util.ArrayList;

public final class BoundsHolder {
    public final ArrayList children = new ArrayList<>();
    public RectF bounds;
    public float radius;

    public BoundsHolder() {
    }
}
