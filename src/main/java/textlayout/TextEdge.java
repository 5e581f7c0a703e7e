package textlayout;

/**
 * One text line of a page's TextLayout: the inclusive glyph-index range it covers, its height
 * (the mean height of its glyph quads) and the padding added on each side when its glyph quads are
 * merged into one highlight quad.
 */
public final class TextEdge {
    /** The line's number; glyphs and words name it as their line. */
    public final int id;
    public final int start;
    public final int end;
    public final float height;
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public TextEdge(int id, int start, int end, float height, float left, float top, float right, float bottom) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.height = height;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
