package app.pdf.render;

import android.graphics.RectF;

/**
 * A text box the user is typing on a page: where it goes ({@link #bounds}, page units), its font
 * size, and whether it is a new text annotation ({@link #textAnnotation}) or an edit of the
 * existing one {@link #style} (its annotation id). {@link TextInsertClickListener} applies it when
 * the dialog is confirmed.
 */
public final class TextInsertRequest {
    public final PdfPageView view;
    public final RectF bounds;
    public final float size;
    public final boolean textAnnotation;
    public final int style;

    public TextInsertRequest(PdfPageView view, RectF bounds, float size, boolean textAnnotation, int style) {
        this.view = view;
        this.bounds = bounds;
        this.size = size;
        this.textAnnotation = textAnnotation;
        this.style = style;
    }
}
