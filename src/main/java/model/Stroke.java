package model;

import android.graphics.PointF;
import android.graphics.RectF;

import annotation.AnnotationType;

/**
 * One drawn stroke as app.render2.ShapeDrawer.drawShapes paints it, in page space: its tool
 * ({@link #type}), its points as x, y pairs ({@link #pointData}), the rectangle a shape spans, its
 * ARGB color and width, and whether it is hidden (erased but not yet removed).
 */
public final class Stroke {
    public final AnnotationType type;
    /** x0, y0, x1, y1, ... ; an odd last value is ignored. */
    public final float[] pointData;
    /** The rectangle a shape spans; null for ink. */
    public final RectF bounds;
    public final int color;
    public final float strokeWidth;
    private final boolean hidden;

    public Stroke(AnnotationType type, float[] pointData, RectF bounds, int color, float strokeWidth, boolean hidden) {
        this.type = type;
        this.pointData = pointData != null ? pointData : new float[0];
        this.bounds = bounds;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.hidden = hidden;
    }

    /** The points of x, y pairs: {1, 2, 3, 4} gives (1, 2) and (3, 4); null gives none. */
    public static PointF[] toPoints(float[] pointData) {
        if (pointData == null) {
            return new PointF[0];
        }
        PointF[] points = new PointF[pointData.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(pointData[2 * i], pointData[2 * i + 1]);
        }
        return points;
    }

    /** True while the stroke is not to be drawn. */
    public boolean isHidden() {
        return hidden;
    }

    /** Point {@code index}, or null when the stroke has no such point. */
    public PointF pointAt(int index) {
        if (index < 0 || 2 * index + 1 >= pointData.length) {
            return null;
        }
        return new PointF(pointData[2 * index], pointData[2 * index + 1]);
    }

    /** The last point (a shape's end), or null for a stroke without points. */
    public PointF endPoint() {
        return pointAt(pointData.length / 2 - 1);
    }
}
