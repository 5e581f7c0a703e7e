/*
 * Prepares and renders one page region into targetBitmap on the background thread, writing three
 * timestamps into the shared timings array that RegionReloadCallback later logs. It copies
 * sourceBitmap into the target and paints the region with fillColor. It then has
 * AnnotationEditor.drawPageRegion draw that region over it.
 */
package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import app.async.AsyncRenderTask;

public final class TimedRegionRenderTask
extends AsyncRenderTask {
    public final int bottom;
    public final int fillColor;
    public final int height;
    public final int left;
    public final int pageIndex;
    public final int right;
    public final Bitmap sourceBitmap;
    public final Bitmap targetBitmap;
    public final long[] timings;
    public final PdfPageView pageView;
    public final int top;
    public final int width;

    public TimedRegionRenderTask(PdfPageView pdfPageView, AnnotationSession annotationSession, long[] timings, Bitmap targetBitmap, Bitmap sourceBitmap, int fillColor, int left, int top, int right, int bottom, int pageIndex, int width, int height) {
        super(annotationSession);
        this.pageView = pdfPageView;
        this.timings = timings;
        this.targetBitmap = targetBitmap;
        this.sourceBitmap = sourceBitmap;
        this.fillColor = fillColor;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.pageIndex = pageIndex;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Object doInBackground(NativeDocumentHandle handle, Object[] params) {
        long[] timings = this.timings;
        try {
            // timings[0] marks the start of the copy, timings[1] the end of the copy and fill, and
            // timings[2] the end of drawing. A RuntimeException leaves the later slots unset and
            // returns false, so the success path in RegionReloadCallback always sees all three.
            timings[0] = SystemClock.elapsedRealtime();
            Canvas canvas = new Canvas(this.targetBitmap);
            // Copying at the origin keeps everything outside the region as it was in sourceBitmap,
            // so only the rectangle changes.
            canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
            Paint paint = new Paint();
            paint.setColor(this.fillColor);
            // The rectangle is covered with fillColor before the engine draws, so old content
            // inside it does not remain underneath.
            canvas.drawRect(this.left, this.top, this.right, this.bottom, paint);
            timings[1] = SystemClock.elapsedRealtime();
            PdfPageView pdfPageView = this.pageView;
            AnnotationSession annotationSession = pdfPageView.pdfEngine;
            Bitmap targetBitmap = this.targetBitmap;
            int pageIndex = this.pageIndex;
            int width = this.width;
            int height = this.height;
            int left = this.left;
            int top = this.top;
            int right = this.right;
            int bottom = this.bottom;
            // Offsets are fixed at 0 here, whereas RegionRenderTask passes its own offsetX and
            // offsetY.
            boolean rendered = ((AnnotationEditor) annotationSession).drawPageRegion(targetBitmap, pageIndex, width, height, 0, 0, left, top, right, bottom, handle);
            timings[2] = SystemClock.elapsedRealtime();
            return rendered;
        }
        catch (RuntimeException exception) {
            return false;
        }
    }
}
