package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import app.editor.ThrowingTask;
import annotation.AnnotationDomain;

import java.io.IOException;

/**
 * Places a picked image on a page, off the main thread: the image at {@code uri} is decoded
 * scaled to the placement rect and added as an image annotation there. {@code mode} 0 adds an
 * image, any other mode puts it in place of the one the page view asked to replace (the rect is
 * that image's); {@link ImageInsertTask} reports which happened. The result is the new
 * annotation's {@link PageLayout}.
 */
public final class ImageImportTask implements ThrowingTask {
    public final PdfPageView pageView;
    public final RectF bounds;
    public final int mode;
    public final Uri uri;
    public final int pageIndex;

    public ImageImportTask(PdfPageView pageView, RectF bounds, int mode, Uri uri, int pageIndex) {
        this.pageView = pageView;
        this.bounds = bounds;
        this.mode = mode;
        this.uri = uri;
        this.pageIndex = pageIndex;
    }

    @Override
    public final Object run() throws IOException {
        Bitmap bitmap = new SignatureStore(pageView.context).loadScaled(uri, bounds);
        PageLayout layout = ((AnnotationEditor) pageView.pdfEngine)
                .addBitmapAnnot(pageIndex, bounds, bitmap, AnnotationDomain.COMMENT);
        if (layout == null) {
            throw new IOException("The image could not be added to page " + (pageIndex + 1));
        }
        return layout;
    }
}
