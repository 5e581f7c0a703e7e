package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import annotation.AnnotationSpec;

/**
 * An open PDF document as the viewer edits it: page count, rendering and the annotation, markup,
 * text and signature edits that go into its undo history. {@link AnnotationEditor} is the engine
 * behind it; the activity, page views and tasks hold the document through this type.
 */
public interface AnnotationSession {

    /**
     * Adds a free-text annotation named {@code name} in {@code bounds} (page units), coloured by
     * the 0..1 RGB triple. Returns false when the engine refuses it.
     */
    boolean addText(int pageIndex, String name, RectF bounds, float[] colorRgb);

    /**
     * Adds a text markup (highlight, underline, strike-out; {@code style}) over the text that the
     * page points cover. Returns false when no text lies under them.
     */
    boolean addMarkup(int pageIndex, PointF[] pagePoints, int style, float[] colorRgb, float opacity);

    /** Number of annotation edits that can still be undone. */
    int undoDepth();

    /** True while the document is open and its engine can be used. */
    boolean isReady();

    /** Number of pages of the document. */
    int pageCount();

    /** Adds the annotation described by {@code spec}; returns its name, or null when refused. */
    String addAnnotation(AnnotationSpec spec);

    /** Deletes annotation {@code annotId} of the page; false when it does not exist. */
    boolean deleteAnnotation(int pageIndex, int annotId);

    /**
     * Signs signature field {@code widgetId} with {@code signer}, stamping {@code signatureBitmap}
     * into the field. Returns false when the field cannot be signed.
     */
    boolean signField(int pageIndex, int widgetId, androidx.room.a0_2 signer, Bitmap signatureBitmap,
            String reason, String location);

    /**
     * Renders part of a page scaled to pageW x pageH into {@code dst}: the region
     * regionX..regionRight, regionY..regionBottom of {@code dst}, with the page offset by srcX/srcY.
     */
    boolean drawPageRegion(Bitmap dst, int pageIndex, int pageW, int pageH,
            int srcX, int srcY, int regionX, int regionY, int regionRight, int regionBottom,
            NativeDocumentHandle pagePtr);

    /** Number of entries in the edit history. */
    int historySize();

    /** Font size of text object {@code oid} of the page. */
    float getFontSize(int pageIndex, int oid);

    /** The form field {@code oid} of the page, or null. */
    AnnotationInfo getFieldInfo(int pageIndex, int oid);

    /** The annotation or object under {@code pagePt} (page units), or null. */
    PageLayout hitTest(int pageIndex, PointF pagePt);

    /** Moves annotation {@code annotId} to {@code newPageBounds}; null when it cannot be moved. */
    PageLayout moveAnnotation(int pageIndex, int annotId, RectF newPageBounds);
}
