package annot;

/**
 * A search hit or markup quad as the engine reports it: eight floats in page units, corners in
 * PDF QuadPoints order, (x1, y1) upper-left, (x2, y2) upper-right, (x3, y3) lower-left and
 * (x4, y4) lower-right.
 */
public final class AnnotQuadData {

    /** Shared empty result for a page or match without quads. */
    public static final AnnotQuadData[] EMPTY_QUADS = new AnnotQuadData[0];

    public final float x1;
    public final float y1;
    public final float x2;
    public final float y2;
    public final float x3;
    public final float y3;
    public final float x4;
    public final float y4;

    public AnnotQuadData(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
        this.x4 = x4;
        this.y4 = y4;
    }
}
