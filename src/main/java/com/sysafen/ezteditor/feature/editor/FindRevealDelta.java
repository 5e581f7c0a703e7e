package com.sysafen.ezteditor.feature.editor;

/**
 * How far to scroll, in view pixels, so a find match comes fully into view: positive values
 * scroll right and down; 0 and 0 when the match is already visible.
 */
public final class FindRevealDelta {
    private final float dx;
    private final float dy;

    public FindRevealDelta(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }
}
