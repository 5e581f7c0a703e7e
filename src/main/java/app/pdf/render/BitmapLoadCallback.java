/*
 * Finishes one background render of a page bitmap for a PdfPageView. On completion it puts the
 * bitmap on the zoom image view only if the view still expects exactly that render. On
 * cancellation it asks the view to redraw. In both cases it first frees the view's side render
 * slot when this task still holds it, so that a later render can claim the slot.
 */
package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import app.task2.BaseTask;

public final class BitmapLoadCallback extends BaseTask {
    public final Bitmap bitmap;
    public final Rect bounds;
    public final android.graphics.Point point;
    public final PdfPageView owner;
    public final int page;

    public BitmapLoadCallback(PdfPageView pdfPageView, BitmapPollTask bitmapPollTask, int i, Rect rect, android.graphics.Point point, Bitmap bitmap) {
        super(bitmapPollTask);
        this.owner = pdfPageView;
        this.page = i;
        this.bounds = rect;
        this.point = point;
        this.bitmap = bitmap;
    }

    @Override // app.task2.BaseTask
    public final void onPostExecute(Object obj) {
        Integer num = (Integer) obj;
        PdfPageView pdfPageView = this.owner;
        if (pdfPageView.sideRenderTask == this) {
            pdfPageView.sideRenderTask = null;
            pdfPageView.sideBitmap = null;
        }
        // The identity checks against the captured page, rect, size object and front bitmap drop
        // results from renders the view has since replaced. A null or zero result also means there
        // is nothing to show.
        if (pdfPageView.pageIndex != this.page || num == null || num.intValue() == 0 || pdfPageView.cachedViewRect != this.bounds || pdfPageView.cachedViewSize != this.point || pdfPageView.frontBitmap != this.bitmap) {
            return;
        }
        pdfPageView.zoomImageView.setImageBitmap(this.bitmap);
        pdfPageView.zoomImageView.invalidate();
    }

    @Override // app.task2.BaseTask
    public final void onCancelled(Object obj) {
        Integer num = (Integer) obj;
        PdfPageView pdfPageView = this.owner;
        if (pdfPageView.sideRenderTask == this) {
            pdfPageView.sideRenderTask = null;
            pdfPageView.sideBitmap = null;
        }
        // Unlike completion, cancellation always schedules a redraw, whichever task held the side
        // slot.
        pdfPageView.scheduleRedraw();
    }
}
