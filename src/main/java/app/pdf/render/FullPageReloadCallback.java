/*
 * Handles the outcome of a RegionRenderTask for a PdfPageView. On success it shows the view's
 * frontBitmap in zoomImageView, and on failure it releases render resources. On cancellation it
 * clears renderTask and schedules a redraw. renderTask is cleared only while it still points to
 * this callback.
 */
package app.pdf.render;

import app.task2.BaseTask;

public final class FullPageReloadCallback
extends BaseTask {
    public final int generation;
    public final PdfPageView pageView;

    public FullPageReloadCallback(PdfPageView pdfPageView, RegionRenderTask regionRenderTask, int generation) {
        super(regionRenderTask);
        this.pageView = pdfPageView;
        this.generation = generation;
    }

    @Override
    public final void onCancelled(Object object) {
        // The identity comparison stops an older task from clearing a newer one stored in
        // renderTask.
        if (this.pageView.renderTask == this) {
            this.pageView.renderTask = null;
        }
        this.pageView.scheduleRedraw();
    }

    @Override
    public final void onPostExecute(Object object) {
        // The result is dropped, with no image change, when the view's pageIndex no longer equals
        // generation.
        if (this.pageView.pageIndex != this.generation) {
            if (this.pageView.renderTask == this) {
                this.pageView.renderTask = null;
            }
            return;
        }
        if (Boolean.TRUE.equals(object)) {
            this.pageView.removeErrorView();
            this.pageView.zoomImageView.setImageBitmap(this.pageView.frontBitmap);
            this.pageView.zoomImageView.invalidate();
        } else {
            this.pageView.releaseRenderResources();
        }
        if (this.pageView.renderTask == this) {
            this.pageView.renderTask = null;
        }
    }
}
