package annotation;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Everything needed to create one annotation on a page, in page units; the engine builds the
 * annotation from it and the edit history keeps it to create the annotation again on redo.
 * {@code subtype} is the PDF annotation type (MuPDF numbering: 3 line, 4 square, 5 circle,
 * 8 highlight, 9 underline, 11 strike-out, 15 ink); {@code kind} says which geometry fields are
 * set: {@link #points} for ink, {@link #start}/{@link #end} for lines, {@link #bounds} for
 * shapes, {@link #quads} for text markup. Unused geometry is null.
 */
public final class AnnotationSpec {
    public final int pageIndex;
    public final AnnotationDomain domain;
    public final int kind;
    public final int subtype;
    public final PointF[] points;
    public final RectF bounds;
    public final PointF start;
    public final PointF end;
    public final AnnotQuad[] quads;
    /** Colour as red, green, blue in 0..1. */
    public final float[] color;
    public final float strokeWidth;
    public final float opacity;
    /** Text of a text annotation, or null. */
    public final String contents;
    /** Name to create the annotation under, or null to let the engine pick one. */
    public final String name;

    public AnnotationSpec(int pageIndex, AnnotationDomain domain, int kind, int subtype, PointF[] points,
            RectF bounds, PointF start, PointF end, AnnotQuad[] quads, float[] color, float strokeWidth,
            float opacity, String contents, String name) {
        this.pageIndex = pageIndex;
        this.domain = domain != null ? domain : AnnotationDomain.NONE;
        this.kind = kind;
        this.subtype = subtype;
        this.points = points;
        this.bounds = bounds;
        this.start = start;
        this.end = end;
        this.quads = quads;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.opacity = opacity;
        this.contents = contents;
        this.name = name;
    }
}
