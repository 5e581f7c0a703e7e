package snapping;

import android.graphics.RectF;

/** Outcome of snapping a dragged rect: the moved rect and, per axis, the guide it met. */
public final class SnapResult {
    /** The rect after snapping (a copy; the dragged rect is left as it was). */
    public final RectF bounds;
    public final boolean snappedX;
    public final boolean snappedY;
    /** Guide position on each axis; NaN where that axis did not snap. */
    public final float snapX;
    public final float snapY;
    /** Which part of the target was met on each axis: -1 start, 0 centre, 1 end. */
    public final int insetX;
    public final int insetY;

    public SnapResult(RectF bounds, boolean snappedX, boolean snappedY, float snapX, float snapY,
            int insetX, int insetY) {
        this.bounds = bounds;
        this.snappedX = snappedX;
        this.snappedY = snappedY;
        this.snapX = snapX;
        this.snapY = snapY;
        this.insetX = insetX;
        this.insetY = insetY;
    }
}
