/*
 * Draws a rectangle of the view's page into a supplied bitmap on the background thread, and
 * reports the outcome as a Boolean. FullPageReloadCallback and PageRegionReloadCallback wrap it
 * and act on that Boolean. The stored size, offsets and bounds go to
 * AnnotationEditor.drawPageRegion together with the NativeDocumentHandle the task receives.
 */
package app.pdf.render;

import android.graphics.Bitmap;

import app.async.AsyncRenderTask;

public final class RegionRenderTask extends AsyncRenderTask {
    public final Bitmap bitmap;
    public final int bottom;
    public final int height;
    public final int left;
    public final int offsetX;
    public final int offsetY;
    public final int right;
    public final PdfPageView pageView;
    public final int top;
    public final int width;

    public RegionRenderTask(PdfPageView pdfPageView, AnnotationSession annotationSession, Bitmap bitmap, int width, int height, int offsetX, int offsetY, int left, int top, int right, int bottom) {
        super(annotationSession);
        this.pageView = pdfPageView;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final Object doInBackground(NativeDocumentHandle handle, Object[] params) {
        Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            return false;
        }
        try {
            PdfPageView view = this.pageView;
            // pdfEngine and pageIndex are read from the view when the task runs, not when it was
            // built. The callbacks' pageIndex checks therefore catch a page change made in
            // between.
            AnnotationSession engine = view.pdfEngine;
            int pageIndex = view.pageIndex;
            int width = this.width;
            int height = this.height;
            int offsetX = this.offsetX;
            int offsetY = this.offsetY;
            int left = this.left;
            int top = this.top;
            int right = this.right;
            int bottom = this.bottom;
            return ((AnnotationEditor) engine).drawPageRegion(bitmap, pageIndex, width, height, offsetX, offsetY, left, top, right, bottom, handle);
        }
        catch (RuntimeException exception) {
            return false;
        }
    }
}
