/*
 * Handles the main-thread side of a full-page render. Before the render it optionally blanks the
 * page and shows a loading indicator. Afterwards it treats its result as current only if its page
 * index and serial match both the view's RenderKey request and the view's present page index and
 * render serial. A current success records the shown page, installs the bitmap and refreshes zoom.
 * A current failure resets the key and then either keeps the old raster (when recycleOld is set)
 * or shows an error. A superseded or cancelled result gives its bitmap back through
 * offerSpareBitmap when recycleOld is set.
 */
package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;

import app.annotation.RenderKey;
import app.task2.BaseTask;

public final class FullPageRenderCallback extends BaseTask {
    public final PdfPageView view;
    public final boolean wasBlank;
    public final boolean showBlank;
    public final int pageIndex;
    public final long renderKey;
    public final boolean recycleOld;
    public final Bitmap bitmap;
    public final long startTime;

    public FullPageRenderCallback(PdfPageView view,
                                  PageRenderTask task,
                                  boolean wasBlank,
                                  boolean showBlank,
                                  int requestId,
                                  long snapshot,
                                  boolean recycleOld,
                                  Bitmap bitmap,
                                  long startTime) {
        super(task);
        this.view = view;
        this.wasBlank = wasBlank;
        this.showBlank = showBlank;
        this.pageIndex = requestId;
        this.renderKey = snapshot;
        this.recycleOld = recycleOld;
        this.bitmap = bitmap;
        this.startTime = startTime;
    }

    @Override
    public final void onPreExecute() {
        // Blank the page and show the loading indicator only when asked to and not already blank.
        if (!wasBlank && showBlank) {
            // Example: wasBlank false and showBlank true clears the image, paints the view's
            // background colour and shows the indicator; in any other combination the background
            // is transparent and the current image stays.
            view.setBackgroundColor(view.backgroundColor());
            view.pageImageView.setImageBitmap(null);
            view.pageImageView.invalidate();
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        if (showBlank && !wasBlank) {
            PdfPageView.showLoadingIndicator(view);
        }
    }

    @Override
    public final void onPostExecute(Object raw) {
        Boolean result = (Boolean) raw;
        // The reference is cleared only while it still points at this task, so a newer render that
        // has replaced it is kept.
        if (view.pageRenderTask == this) {
            view.pageRenderTask = null;
        }

        RenderKey key = view.pageRenderKey;
        int currentPageIndex = view.pageIndex;
        long currentRequest = view.renderSerial;
        boolean success = Boolean.TRUE.equals(result);
        // 0: superseded render, 1: current render failed, 2: current render succeeded.
        int status;
        // All four values must match. If the user has moved to another page, or a newer serial was
        // requested for the same page, the status is 0 and this result is dropped.
        if (pageIndex == key.requestedPage
                && renderKey == key.requestedSerial
                && pageIndex == currentPageIndex
                && renderKey == currentRequest) {
            if (!success) {
                // On failure both the shown and the requested entries are reset to -1 and
                // Long.MIN_VALUE, so the key no longer records this page and serial as either
                // shown or requested.
                key.shownPage = -1;
                key.shownSerial = Long.MIN_VALUE;
                key.requestedPage = -1;
                key.requestedSerial = Long.MIN_VALUE;
                status = 1;
            } else {
                key.shownPage = pageIndex;
                key.shownSerial = renderKey;
                status = 2;
            }
        } else {
            status = 0;
        }
        if (status == 0) {
            // Ignore results from superseded renders.
            if (recycleOld) {
                // A superseded result's bitmap is never displayed. It is offered back only when
                // this render owned a separate bitmap, and the loading indicator and pending
                // callbacks are left for the render that replaced it.
                PdfPageView.offerSpareBitmap(view, bitmap);
            }
            return;
        }

        // Remove the loading indicator.
        if (view.loadingProgress != null) {
            view.removeView(view.loadingProgress);
            view.loadingProgress = null;
        }

        if (status == 2) {
            view.removeErrorView();
            if (recycleOld) {
                // The new bitmap replaces backBuffer. The old one is offered back only if it is a
                // different object from the new one and has not been recycled.
                Bitmap old = view.backBuffer;
                // backBuffer is set before onPageBitmapReady, so the swap is complete before the
                // preview is shown.
                view.backBuffer = bitmap;
                view.reloadPaused = false;
                PdfPageView.onPageBitmapReady(view, bitmap, view.pageSize.x, view.pageSize.y);
                view.releaseRenderResources();
                if (old != null && old != view.backBuffer && !old.isRecycled()) {
                    PdfPageView.offerSpareBitmap(view, old);
                }
            } else {
                view.reloadPaused = false;
                // Without recycleOld the render drew into the existing backBuffer, so that buffer
                // is shown directly and nothing is swapped.
                PdfPageView.onPageBitmapReady(view, view.backBuffer, view.pageSize.x, view.pageSize.y);
            }
        } else if (recycleOld) {
            // Failed atomic reload must not blank the raster already on screen.
            PdfPageView.offerSpareBitmap(view, bitmap);
            Log.w("EzPdf", "same-page atomic reload failed; keeping previous raster");
            // Only a redraw of the image already shown; reloadPaused and the error view are left
            // as they are.
            view.pageImageView.invalidate();
        } else {
            view.reloadPaused = false;
            view.setRenderError("Error rendering page");
        }

        // Every current result, whether success or failure, ends with a transparent background.
        view.setBackgroundColor(Color.TRANSPARENT);
        if (recycleOld) {
            Log.d("EzPdf", "atomicFullReload page=" + pageIndex
                    + " ok=" + (status == 2)
                    + " totalMs=" + (SystemClock.elapsedRealtime() - startTime));
        }
        // Zoom is refreshed only after a success.
        if (status == 2) {
            view.updateZoomView();
        }

        // Pending callbacks run for every current result but never for a superseded one, because
        // that path returned earlier.
        view.runPendingCallbacks();
    }

    @Override
    public final void onCancelled(Object raw) {
        if (view.pageRenderTask == this) {
            view.pageRenderTask = null;
        }
        // A cancelled render gives back its own bitmap when it had one and then asks the view to
        // redraw.
        if (recycleOld) {
            PdfPageView.offerSpareBitmap(view, bitmap);
        }
        view.scheduleRedraw();
    }

}
