/*
 * Completes an atomic region reload on a PdfPageView after a TimedRegionRenderTask has drawn into
 * a spare bitmap. The result is used only if generation still equals both atomicRegionCount and
 * reloadGeneration and the view is still on the same page. Otherwise the bitmap goes back to the
 * spare pool, and, where allowed, the region waiting in atomicRegionQueued is started next. On
 * success the new bitmap replaces backBuffer, the old one is offered to the pool, and timings for
 * the queue, copy, render and swap steps are logged.
 */
package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;

import app.task2.BaseTask;
import android.graphics.Color;

public final class RegionReloadCallback
extends BaseTask {
    public final Bitmap bitmap;
    public final int bottom;
    public final int generation;
    public final int left;
    public final int pageIndex;
    public final int right;
    public final long startTime;
    public final int top;
    public final long[] timings;
    public final PdfPageView pageView;

    /**
     * Coordinates arrive as right, left, bottom, top, in that order.
     */
    public RegionReloadCallback(PdfPageView pdfPageView, TimedRegionRenderTask timedRegionRenderTask, int generation, Bitmap bitmap, int pageIndex, int right, int left, int bottom, int top, long[] timings, long startTime) {
        super(timedRegionRenderTask);
        this.pageView = pdfPageView;
        this.generation = generation;
        this.bitmap = bitmap;
        this.pageIndex = pageIndex;
        this.right = right;
        this.left = left;
        this.bottom = bottom;
        this.top = top;
        this.timings = timings;
        this.startTime = startTime;
    }

    @Override
    public final void onCancelled(Object object) {
        PdfPageView pdfPageView = this.pageView;
        if (pdfPageView.pageRenderTask == this) {
            pdfPageView.pageRenderTask = null;
        }
        // The bitmap will not be shown, so it is offered back for reuse first.
        PdfPageView.offerSpareBitmap(pdfPageView, this.bitmap);
        // Only the latest reload, whose generation equals atomicRegionCount, may start the queued
        // region. Older cancelled tasks just return their bitmap.
        if (this.generation == pdfPageView.atomicRegionCount) {
            pdfPageView.resetSelectionRegion();
            if (pdfPageView.renderingSuspended) {
                // Reload the queued region once the interaction ends
                pdfPageView.renderAgain = true;
            } else {
                RectF rectF = pdfPageView.atomicRegionQueued;
                // The queued rectangle is copied before setEmpty, so the reload gets its own RectF
                // while atomicRegionQueued is cleared for new requests. Nothing starts while
                // atomicRegionPending is set.
                if (!pdfPageView.atomicRegionPending && !rectF.isEmpty()) {
                    RectF region = new RectF(rectF);
                    rectF.setEmpty();
                    pdfPageView.reloadRegion(region, null);
                }
            }
        }
        pdfPageView.scheduleRedraw();
    }

    @Override
    public final void onPostExecute(Object object) {
        PdfPageView pdfPageView = this.pageView;
        RectF rectF = pdfPageView.atomicRegionQueued;
        if (pdfPageView.pageRenderTask == this) {
            pdfPageView.pageRenderTask = null;
        }
        // A newer reload has started since this one, so the bitmap is returned to the pool and the
        // selection region is left for that newer task.
        if (this.generation != pdfPageView.atomicRegionCount) {
            PdfPageView.offerSpareBitmap(pdfPageView, this.bitmap);
            return;
        }
        // The view now shows another page, so the region is dropped.
        if (pdfPageView.pageIndex != this.pageIndex) {
            pdfPageView.resetSelectionRegion();
            PdfPageView.offerSpareBitmap(pdfPageView, this.bitmap);
            return;
        }
        // generation matched atomicRegionCount but not reloadGeneration, so the image is dropped
        // and any queued region is started instead.
        if (this.generation != pdfPageView.reloadGeneration) {
            pdfPageView.resetSelectionRegion();
            PdfPageView.offerSpareBitmap(pdfPageView, this.bitmap);
            if (!pdfPageView.atomicRegionPending && !rectF.isEmpty()) {
                RectF region = new RectF(rectF);
                rectF.setEmpty();
                pdfPageView.reloadRegion(region, null);
            }
            return;
        }
        // On failure the queued region is cleared too, and a redraw is requested with a null
        // argument.
        if (!Boolean.TRUE.equals(object)) {
            pdfPageView.resetSelectionRegion();
            rectF.setEmpty();
            PdfPageView.offerSpareBitmap(pdfPageView, this.bitmap);
            pdfPageView.requestRedraw(null);
            return;
        }
        pdfPageView.resetSelectionRegion();
        // backBuffer is swapped before the old bitmap is offered to the pool. The identity check
        // keeps a bitmap that is still shown from being handed out.
        Bitmap previous = pdfPageView.backBuffer;
        pdfPageView.backBuffer = this.bitmap;
        pdfPageView.pageImageView.setImageBitmap(this.bitmap);
        pdfPageView.pageImageView.invalidate();
        pdfPageView.releaseRenderResources();
        if (previous != null && previous != pdfPageView.backBuffer) {
            PdfPageView.offerSpareBitmap(pdfPageView, previous);
        }
        pdfPageView.setBackgroundColor(Color.TRANSPARENT);
        pdfPageView.invalidateView();
        int right = this.right;
        int left = this.left;
        int bottom = this.bottom;
        int top = this.top;
        long[] timings = this.timings;
        // For example, startTime 1000, queued 1004, copied 1010, rendered 1050 and a swap at 1053
        // log queue=4, copy=6, render=40 and swap=3. With left 100, right 300, top 50 and bottom
        // 250, the log shows regionPx=200x200.
        long queued = timings[0];
        long copied = timings[1];
        long rendered = timings[2];
        long startTime = this.startTime;
        Log.d("EzPdf", "atomicRegionReload page=" + this.pageIndex + " generation=" + this.generation + " regionPx=" + (right - left) + "x" + (bottom - top) + " perfMs={queue=" + (queued - startTime) + ",copy=" + (copied - queued) + ",render=" + (rendered - copied) + ",swap=" + (SystemClock.elapsedRealtime() - rendered) + "}");
        pdfPageView.updateZoomView();
        pdfPageView.runPendingCallbacks();
    }
}
