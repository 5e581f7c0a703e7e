package annotations;

/**
 * The padding that the annotations of one text-range group get around their shapes, in page
 * units. SnapTracker picks the first padding whose group matches a range's group and hands it to
 * ShapeRegion, which copies the four sides.
 */
public final class AnnotPadding {
    /** The group of text ranges this padding belongs to. */
    public final int group;
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public AnnotPadding(final int group, final float left, final float top, final float right,
            final float bottom) {
        this.group = group;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
