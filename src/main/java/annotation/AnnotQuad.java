package annotation;

/**
 * Four corners of a run of text on a page, in page units, in PDF QuadPoints order: 0 upper-left,
 * 1 upper-right, 2 lower-left, 3 lower-right. Text markup (highlight, underline, strike-out) is
 * made of these quads; they follow the text's slant, which a rectangle could not.
 */
public final class AnnotQuad {
    /** Shared empty result for a page or search match without quads. */
    public static final AnnotQuad[] EMPTY_QUADS = new AnnotQuad[0];

    public final float x0;
    public final float y0;
    public final float x1;
    public final float y1;
    public final float x2;
    public final float y2;
    public final float x3;
    public final float y3;

    public AnnotQuad(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
    }

    /** The corners as x,y pairs in corner order: {x0, y0, x1, y1, x2, y2, x3, y3}. */
    public final float[] toFloatArray() {
        return new float[]{x0, y0, x1, y1, x2, y2, x3, y3};
    }
}
