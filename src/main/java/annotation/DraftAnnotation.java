package annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Arrays;

/**
 * A drawing annotation while the user draws it (page units): ink keeps every sampled point, a
 * shape keeps its start and end points and the rectangle they span. Immutable: each new point
 * makes a new draft. {@link #pending} marks a finished draft that waits to be saved to the
 * document.
 */
public final class DraftAnnotation {
    private static final PointF[] NO_POINTS = new PointF[0];
    private static final DraftAnnotation EMPTY = new DraftAnnotation(null, NO_POINTS, null, 0, 0f, false);

    public final AnnotationType type;
    public final PointF[] points;
    /** The shape's rectangle; null for ink. */
    public final RectF bounds;
    public final int color;
    public final float strokeWidth;
    public final boolean pending;

    public DraftAnnotation(AnnotationType type, PointF[] points, RectF bounds, int color, float strokeWidth,
            boolean pending) {
        this.type = type;
        this.points = points != null ? points : NO_POINTS;
        this.bounds = bounds;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.pending = pending;
    }

    /** No drawing in progress. */
    public static DraftAnnotation empty() {
        return EMPTY;
    }

    /**
     * A shape of {@code type} from {@code start} to {@code end}: its points are the two corners
     * (the ends, for a line) and its bounds the rectangle they span. A missing point makes the
     * shape collapse onto the other one.
     */
    public static DraftAnnotation createShape(AnnotationType type, PointF start, PointF end, int color, float strokeWidth) {
        PointF a = start != null ? new PointF(start.x, start.y) : end != null ? new PointF(end.x, end.y) : new PointF();
        PointF b = end != null ? new PointF(end.x, end.y) : new PointF(a.x, a.y);
        RectF bounds = new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
        return new DraftAnnotation(type, new PointF[]{a, b}, bounds, color, strokeWidth, false);
    }

    /** {@code points} with a copy of {@code point} added at the end; a null point adds nothing. */
    public static PointF[] appendPoint(PointF[] points, PointF point) {
        PointF[] base = points != null ? points : NO_POINTS;
        if (point == null) {
            return base;
        }
        PointF[] out = Arrays.copyOf(base, base.length + 1);
        out[base.length] = new PointF(point.x, point.y);
        return out;
    }

    /** A deep copy, so a saved annotation does not share points with the draft. */
    public static PointF[] copyPoints(PointF[] points) {
        if (points == null) {
            return NO_POINTS;
        }
        PointF[] out = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            out[i] = points[i] != null ? new PointF(points[i].x, points[i].y) : null;
        }
        return out;
    }

    public boolean isEmpty() {
        return type == null || points.length == 0;
    }

    /** Point {@code index}, or null when there is no such point. */
    public PointF pointAt(int index) {
        return index >= 0 && index < points.length ? points[index] : null;
    }

    public PointF lastPoint() {
        return points.length > 0 ? points[points.length - 1] : null;
    }

    public DraftAnnotation withPending(boolean value) {
        return value == pending ? this : new DraftAnnotation(type, points, bounds, color, strokeWidth, value);
    }
}
