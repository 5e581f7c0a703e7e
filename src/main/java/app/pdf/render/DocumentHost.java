package app.pdf.render;

/**
 * Marks the activity that shows a PDF document. Page views and dialogs test their context for it
 * before they reach into the viewer (see {@code PdfPageView}).
 */
public interface DocumentHost {
}
