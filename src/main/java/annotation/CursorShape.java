package annotation;

import android.graphics.PointF;

/**
 * Where the ink magnifier bubble stands while a finger draws: a circle beside the touch point with
 * a triangular tail pointing back at it. {@code app.ink.DragBubbleTracker} works it out for each move and
 * {@code app.render2.MagnifierRenderer} draws it; the page around {@link #anchorX},
 * {@link #anchorY} is what the bubble magnifies.
 */
public final class CursorShape {
    /** Centre and radius of the bubble, in view pixels. */
    public final float centerX;
    public final float centerY;
    public final float radius;
    /** Ends of the tail's base on the bubble's rim. */
    public final float baseStartX;
    public final float baseStartY;
    public final float baseEndX;
    public final float baseEndY;
    /** Tip of the tail, on the line from the centre toward the touch. */
    public final float tipX;
    public final float tipY;
    /** The touched point the bubble magnifies. */
    public final float anchorX;
    public final float anchorY;
    /** Side of the touch the bubble stands on: 1 above, 2 below, 3 right, 4 left. */
    public final int side;

    /** {@code anchor} is copied; it must not be null. */
    public CursorShape(float centerX, float centerY, float radius, float baseStartX, float baseStartY,
            float baseEndX, float baseEndY, float tipX, float tipY, PointF anchor, int side) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.baseStartX = baseStartX;
        this.baseStartY = baseStartY;
        this.baseEndX = baseEndX;
        this.baseEndY = baseEndY;
        this.tipX = tipX;
        this.tipY = tipY;
        this.anchorX = anchor.x;
        this.anchorY = anchor.y;
        this.side = side;
    }
}
