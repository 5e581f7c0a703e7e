/*
 * Immutable description of where a saved annotation sits: its page index, bounds, rotation, mode
 * and domain. landscape is derived from mode and is true only for mode 1, so mode 3 gives false.
 */
package app.pdf.render;

import android.graphics.RectF;

import annotation.AnnotationDomain;

public final class PageLayout {
    public final AnnotationDomain listener;
    public final boolean landscape;
    public final RectF bounds;
    public final int mode;
    public final int pageIndex;
    public final int rotation;

    public PageLayout(int pageIndex, RectF bounds, int rotation, int mode, AnnotationDomain domain) {
        this.pageIndex = pageIndex;
        this.bounds = bounds;
        this.rotation = rotation;
        this.mode = mode;
        this.landscape = mode == 1;
        this.listener = domain;
    }
}
