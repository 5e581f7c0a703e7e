/*
 * Flat outline entry of nesting depth, title and target page, with a null title stored as empty.
 */
package app.pdf.model;

/** Outline entry list item. */
public final class PdfOutlineItem {

    public final int depth;
    public final String title;
    public final int page;

    public PdfOutlineItem(int depth, String title, int page) {
        this.depth = depth;
        this.title = title != null ? title : "";
        this.page = page;
    }

    @Override
    public final String toString() {
        return "PdfOutlineItem{depth=" + depth + ", page=" + page + ", title='" + title + "'}";
    }
}
