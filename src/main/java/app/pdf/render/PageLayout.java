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

    public PageLayout(int i, RectF rectF, int i2, int i3, AnnotationDomain annotationDomain) {
        this.pageIndex = i;
        this.bounds = rectF;
        this.rotation = i2;
        this.mode = i3;
        // Positions are fixed at construction. landscape is true only when mode equals 1.
        this.landscape = i3 == 1;
        this.listener = annotationDomain;
    }
}
