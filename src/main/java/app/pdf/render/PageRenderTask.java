/*
 * Background task that draws one PDF page into a bitmap supplied by the caller, using the page
 * view's engine cast to AnnotationEditor. Mode 0 renders the full page with drawPageFull. Any
 * other mode returns false on a null bitmap and otherwise calls drawPage with zero offsets. Both
 * paths skip drawing and report false when AnnotationEditor.isEnabled is true for the handle. A
 * RuntimeException is also turned into false.
 */
package app.pdf.render;

import android.graphics.Bitmap;

import app.async.AsyncRenderTask;

public final class PageRenderTask extends AsyncRenderTask {
    public final int mode;
    public final PdfPageView session;
    public final Bitmap bitmap;
    public final int pageIndex;
    public final int width, height;

    public PageRenderTask(PdfPageView pageView, AnnotationSession annotationSession, Bitmap bitmap, int pageIndex, int width, int height, int srcX, int srcY, int mode) {
        super(annotationSession);
        this.mode = mode;
        session = pageView;
        this.bitmap = bitmap;
        this.pageIndex = pageIndex;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Object doInBackground(NativeDocumentHandle handle, Object[] params) {
        switch (mode) {
            case 0 -> {
                boolean success = false;
                try {
                    AnnotationEditor editor = (AnnotationEditor) session.pdfEngine;
                    // A null handle passes 0L to the native call in place of a handle value.
                    success = AnnotationEditor.isEnabled(handle) ? false
                            : editor.pdfCore.drawPageFull(pageIndex, bitmap, width, height, editor.renderFlags,
                                    handle != null ? handle.handle : 0L);
                } catch (RuntimeException ignored) {

                }
                // The result is boxed as a Boolean, so a caught RuntimeException and a failed draw
                // look the same to the caller.
                return success;
            }

            default -> {
                if (bitmap == null) {
                    return false;
                }
                boolean success = false;
                try {
                    AnnotationEditor editor = (AnnotationEditor) session.pdfEngine;
                    success = AnnotationEditor.isEnabled(handle) ? false
                            : editor.pdfCore.drawPage(pageIndex, bitmap, width, height, 0, 0, editor.renderFlags,
                                    handle != null ? handle.handle : 0L);
                } catch (RuntimeException ignored) {

                }
                return success;
            }
        }
    }
}
