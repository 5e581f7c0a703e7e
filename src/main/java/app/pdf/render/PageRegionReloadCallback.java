/*
 * Applies the result of a region reload to a PdfPageView. It first clears its own slot in
 * pageRenderTask, then ignores results for a page the view has left. On failure it logs and
 * requests a redraw. On success it shows backBuffer in pageImageView, refreshes the zoom view and
 * may clear the dirty region.
 */
package app.pdf.render;

import android.util.Log;

import app.task2.BaseTask;

public final class PageRegionReloadCallback
extends BaseTask {
    public final int generation;
    public final int pageIndex;
    public final PdfPageView pageView;

    public PageRegionReloadCallback(PdfPageView pdfPageView, RegionRenderTask regionRenderTask, int pageIndex, int generation) {
        super(regionRenderTask);
        this.pageView = pdfPageView;
        this.pageIndex = pageIndex;
        this.generation = generation;
    }

    @Override
    public final void onCancelled(Object object) {
        if (this.pageView.pageRenderTask == this) {
            this.pageView.pageRenderTask = null;
        }
        this.pageView.scheduleRedraw();
    }

    @Override
    public final void onPostExecute(Object object) {
        PdfPageView pdfPageView;
        // This slot is cleared before any early return, so a stale or failed task never stays
        // registered.
        if (this.pageView.pageRenderTask == this) {
            this.pageView.pageRenderTask = null;
        }
        if (this.pageView.pageIndex != this.pageIndex) {
            return;
        }
        if (!Boolean.TRUE.equals(object)) {
            Log.i("EzPdf", "reloadPageRegion FULL render-failed");
            this.pageView.requestRedraw(null);
            return;
        }
        this.pageView.removeErrorView();
        this.pageView.pageImageView.setImageBitmap(this.pageView.backBuffer);
        this.pageView.pageImageView.invalidate();
        this.pageView.releaseRenderResources();
        this.pageView.updateZoomView();
        // dirtyRegion is emptied only when reloadGeneration still equals generation. If it
        // differs, the dirty area is kept for the newer reload.
        if (this.generation == (pdfPageView = this.pageView).reloadGeneration) {
            pdfPageView.dirtyRegion.setEmpty();
        }
        this.pageView.invalidateView();
    }
}
