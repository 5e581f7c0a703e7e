package app.pdf.model;

import android.graphics.RectF;

/** Hyperlink entry: a rectangle on a page and its URI. */
public final class PdfLink {

    public final RectF bounds;
    public final int page;
    public final String uri;

    public PdfLink(int page, RectF bounds, String uri) {
        this.bounds = bounds;
        this.page = page;
        // A null URI becomes "", so an empty uri means no target. bounds is stored as given.
        this.uri = uri != null ? uri : "";
    }

    @Override
    public final String toString() {
        return "PdfLink{" + bounds + ", page=" + page + ", uri='" + uri + "'}";
    }
}
