/*
 * Immutable page element settings. The constructor turns a scale of 0 into 1, clamps maxCount at
 * 0, and stores a copy of bounds, or an empty rectangle for null, so later changes to the caller's
 * RectF do not reach the element.
 */
package app.editor.model;

import android.graphics.RectF;

public final class PageElement {
    public final int scale;
    public final boolean animated;
    public final boolean hidden;
    public final boolean shadowed;
    public final boolean clipped;
    public final int anchorIndex;
    public final int maxCount;
    public final boolean bold, italic, underline, strike;
    public final RectF bounds;
    public final String title;
    public final String subtitle;
    /** True while the element's text is in a text edit, whose keys go to the text editor first. */
    public final boolean editingText;

    /**
     * Scale 1, anchor -1, no count, empty rectangles, null texts and every flag false.
     */
    public static PageElement createDefault() {
        return new PageElement(1, -1, 0, new RectF(), new RectF(), null, null, false, false, false, false, false, false, false, false, false);
    }

    /**
     * All three checks must pass: a clipped element with scale 2 and maxCount 3 is resizable,
     * while the default element fails all three.
     */
    public final boolean isResizable() {
        return this.clipped && this.scale != 1 && this.maxCount > 0;
    }

    public PageElement(int scale, int anchorIndex, int maxCount, RectF position, RectF bounds, String title, String subtitle, boolean bold, boolean italic, boolean underline, boolean strike, boolean hidden, boolean animated, boolean shadowed, boolean clipped, boolean editingText) {
        this.scale = scale == 0 ? 1 : scale;
        this.anchorIndex = anchorIndex;
        this.maxCount = Math.max(0, maxCount);
        new RectF(position);
        this.bounds = bounds == null ? new RectF() : new RectF(bounds);
        this.title = title;
        this.subtitle = subtitle;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.strike = strike;
        this.hidden = hidden;
        this.animated = animated;
        this.shadowed = shadowed;
        this.clipped = clipped;
        this.editingText = editingText;
    }
}
