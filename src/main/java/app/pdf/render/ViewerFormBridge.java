package app.pdf.render;

/**
 * A page view's link to the document view it sits in, for form changes: through {@link #owner}
 * the page's form controller reaches the form mode state and the viewer activity
 * ({@link PdfViewBase#formListener}) when a field edit ends.
 */
public final class ViewerFormBridge {
    public final PdfViewBase owner;

    public ViewerFormBridge(PdfViewBase owner) {
        this.owner = owner;
    }
}
