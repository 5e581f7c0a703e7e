package app.jaldetro;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import app.editor.ThrowingTask;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.PageLayout;
import app.pdf.render.PdfPageView;
import app.pdf.render.SignatureStore;
import annotation.AnnotationDomain;

import java.io.IOException;

/**
 * Adds a signature taken from a picked image to a page, off the main thread: the image is decoded
 * scaled to the placement rect and added there as a signature annotation. The result is the new
 * annotation's {@link PageLayout}, which {@code SignatureImportTask} applies to the page view.
 */
public final class SignatureImageTask implements ThrowingTask {
    public final PdfPageView pageView;
    public final Uri uri;
    public final RectF bounds;
    public final int pageIndex;

    public SignatureImageTask(PdfPageView pageView, Uri uri, RectF bounds, int pageIndex) {
        this.pageView = pageView;
        this.uri = uri;
        this.bounds = bounds;
        this.pageIndex = pageIndex;
    }

    @Override
    public final Object run() throws IOException {
        Bitmap bitmap = new SignatureStore(pageView.context).loadScaled(uri, bounds);
        PageLayout layout = ((AnnotationEditor) pageView.pdfEngine)
                .addBitmapAnnot(pageIndex, bounds, bitmap, AnnotationDomain.SIGN);
        if (layout == null) {
            throw new IOException("The signature could not be added to page " + (pageIndex + 1));
        }
        return layout;
    }
}
