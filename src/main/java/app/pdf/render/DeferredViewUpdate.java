/*
 * Runs deferred work for a page view. Mode 0 carries out a pending full redraw or zoom refresh
 * once no render is active. Any other mode shows the loading progress view if the page view has
 * one.
 */
package app.pdf.render;

import android.view.View;

public final class DeferredViewUpdate implements Runnable {
    public final int mode;
    public final PdfPageView pageView;

    public DeferredViewUpdate(PdfPageView pdfPageView, int i) {
        this.mode = i;
        this.pageView = pdfPageView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PdfPageView pdfPageView = this.pageView;
                // Cleared first so that a new redraw can be scheduled even when this run exits
                // early.
                pdfPageView.redrawScheduled = false;
                // If rendering is suspended or any of the three render tasks is still set, nothing
                // happens. renderAgain and zoomRenderAgain stay set for a later run.
                if (!pdfPageView.renderingSuspended && pdfPageView.pageRenderTask == null && pdfPageView.renderTask == null && pdfPageView.sideRenderTask == null) {
                    if (pdfPageView.renderAgain) {
                        // A pending full redraw takes precedence and also clears zoomRenderAgain,
                        // so a queued zoom refresh is dropped.
                        pdfPageView.renderAgain = false;
                        pdfPageView.zoomRenderAgain = false;
                        // The redraw is requested only when the page index, size and a nonzero
                        // scale are set. Otherwise both flags are already cleared and the request
                        // is lost.
                        if (pdfPageView.pageIndex >= 0 && pdfPageView.pageSize != null && pdfPageView.pageScale != 0.0f) {
                            pdfPageView.requestRedraw(null);
                            return;
                        }
                        return;
                    }
                    if (pdfPageView.zoomRenderAgain) {
                        pdfPageView.zoomRenderAgain = false;
                        pdfPageView.updateZoomView();
                        return;
                    }
                    return;
                }
                return;
            default:
                View view2 = this.pageView.loadingProgress;
                if (view2 != null) {
                    view2.setVisibility(View.VISIBLE);
                    return;
                }
                return;
        }
    }
}
