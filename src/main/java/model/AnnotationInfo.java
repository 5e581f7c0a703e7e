package model;

import annotation.AnnotationDomain;

/**
 * One drawing annotation of a page as the eraser and the selection outline see it: its id on the
 * page, the tool domain it belongs to, its shape and the points of that shape, in page space.
 * Read from an {@link annotation.AnnotationList}.
 */
public final class AnnotationInfo {
    /** The annotation's id on its page. */
    public final int index;
    /** The tool domain that drew it (ink, markup, comment ...). */
    public final AnnotationDomain domain;
    /**
     * The shape, as an ordinal code (see enums.Ordinals): polyline, line, rectangle, ellipse,
     * quads or area rectangle; 0 for an annotation without a shape.
     */
    public final int kind;
    /** The stroke width in page units. */
    public final float strokeWidth;
    /**
     * Where each separate run of a polyline starts, as point indexes into the coordinates; empty
     * for one unbroken run.
     */
    public final int[] segmentStarts;
    private final float[] points;

    public AnnotationInfo(int index, AnnotationDomain domain, int kind, float strokeWidth, float[] points, int[] segmentStarts) {
        this.index = index;
        this.domain = domain;
        this.kind = kind;
        this.strokeWidth = strokeWidth;
        this.points = points;
        this.segmentStarts = segmentStarts;
    }

    /**
     * The shape's points as x, y pairs: two corners for a line, rectangle or ellipse, eight values
     * per quad, every vertex of a polyline. A copy, so callers cannot change the annotation.
     */
    public float[] coordinates() {
        return points.clone();
    }
}
