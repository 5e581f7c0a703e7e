/*
 * Runs layout follow-up for one page view inside a PdfViewBase. Mode 0 updates the page's zoom
 * view and asks the two neighbouring pages to refresh the part of the viewport this page covers.
 * When the Highlight tool is active, it also reapplies state to every page view. Other modes
 * release the page's render resources.
 */
package app.pdf.render;

import android.graphics.Rect;
import android.view.View;


public final class PageLayoutTask implements Runnable {
    public final int mode;
    public final View target;
    public final PdfViewBase owner;

    public PageLayoutTask(PdfViewBase pdfViewBase, View view, int i) {
        this.mode = i;
        this.owner = pdfViewBase;
        this.target = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((PdfPageView) this.target).updateZoomView();
                View view = this.target;
                if (view instanceof PdfPageView) {
                    PdfPageView pdfPageView = (PdfPageView) view;
                    Rect rect = null;
                    if (pdfPageView.pageSize != null && pdfPageView.errorView == null) {
                        Rect rect2 = new Rect(pdfPageView.getLeft(), pdfPageView.getTop(), pdfPageView.getRight(), pdfPageView.getBottom());
                        // A region is computed only when the laid-out frame has a positive size
                        // and differs from the page size in both width and height. For example, a
                        // 1000x1400 page laid out at 1000x1500 has equal widths, so nothing is
                        // refreshed.
                        if (rect2.width() > 0 && rect2.height() > 0 && rect2.width() != pdfPageView.pageSize.x && rect2.height() != pdfPageView.pageSize.y) {
                            // The viewport, anchored at the origin, is clipped to the page frame
                            // and then shifted into page-local coordinates. For example, a frame
                            // from (0,200) to (800,1400) with an 800x1000 viewport intersects to
                            // (0,200)-(800,1000), which becomes (0,0)-(800,800).
                            Rect rect3 = new Rect(0, 0, pdfPageView.viewportSize.x, pdfPageView.viewportSize.y);
                            if (rect3.intersect(rect2)) {
                                rect3.offset(-rect2.left, -rect2.top);
                                rect = rect3;
                            }
                        }
                    }
                    PdfViewBase pdfViewBase = this.owner;
                    if (rect != null) {
                        // The same local rectangle is passed for the pages at currentIndex plus
                        // one and minus one.
                        pdfViewBase.refreshRegion(pdfViewBase.currentIndex + 1, rect);
                        pdfViewBase.refreshRegion(pdfViewBase.currentIndex - 1, rect);
                    }
                }
                PdfViewBase pdfViewBase2 = this.owner;
                if (pdfViewBase2.toolMode == AnnotationTool.Highlight) {
                    // valueAt walks the sparse collection by position, so every stored page view
                    // is visited whatever its key.
                    for (int i = 0; i < pdfViewBase2.pageViews.size(); i++) {
                        pdfViewBase2.applyState((PdfPageView) pdfViewBase2.pageViews.valueAt(i));
                    }
                    return;
                }
                return;
            default:
                ((PdfPageView) this.target).releaseRenderResources();
                return;
        }
    }
}
