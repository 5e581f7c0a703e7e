/*
 * Stores one text range's index, group, tag and shape list, with four padding values copied out of
 * an AnnotPadding so the padding object itself is not kept.
 */
package geometry;

import java.util.ArrayList;

import annotations.AnnotPadding;

/**
 * Shapes of one text range together with the padding of its group.
 */
public final class ShapeRegion {
    public final int index;
    public final int group;
    public final int tag;
    public final ArrayList segments;
    public final float paddingLeft;
    public final float paddingTop;
    public final float paddingRight;
    public final float paddingBottom;

    public ShapeRegion(final int index, final int group, final int tag, final ArrayList segments, final AnnotPadding padding) {
        this.index = index;
        this.group = group;
        this.tag = tag;
        this.segments = segments;
        // A null padding gives zero on all four sides.
        this.paddingLeft = padding == null ? 0f : padding.left;
        this.paddingTop = padding == null ? 0f : padding.top;
        this.paddingRight = padding == null ? 0f : padding.right;
        this.paddingBottom = padding == null ? 0f : padding.bottom;
    }
}
