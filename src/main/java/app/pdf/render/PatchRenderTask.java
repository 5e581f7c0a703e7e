/*
 * Handles the main-thread completion of a patch render. If the view is still on the same page, a
 * non-zero result places zoomImageView over the patch rectangle and shows frontBitmap, and a zero
 * or null result shows an error. When the result is exactly 1 and the tile bitmap is the front
 * bitmap, it cancels any side render and starts a new one. That side render is a BitmapPollTask
 * wrapped in a BitmapLoadCallback, seeded with the finished bitmap and carrying this patch's page,
 * geometry and render key.
 */
package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import app.task2.BaseTask;

public final class PatchRenderTask extends BaseTask {
    public final PdfPageView view;
    public final int requestId;
    public final Point tileOrigin;
    public final Rect tileBounds;
    public final Bitmap tileBitmap;
    public final long renderKey;

    public PatchRenderTask(PdfPageView view,
                               BitmapRenderTask task,
                               int requestId,
                               Point tileOrigin,
                               Rect tileBounds,
                               Bitmap tileBitmap,
                               long renderKey) {
        super(task);
        this.view = view;
        this.requestId = requestId;
        this.tileOrigin = tileOrigin;
        this.tileBounds = tileBounds;
        this.tileBitmap = tileBitmap;
        this.renderKey = renderKey;
    }

    @Override
    public final void onPostExecute(Object raw) {
        Integer result = (Integer) raw;
        // The reference is cleared only while it still names this task, so a newer patch render
        // stays referenced.
        if (view.renderTask == this) {
            view.renderTask = null;
        }
        // If the view has moved to another page, the result is dropped without an error and
        // without a side render.
        if (view.pageIndex != requestId) {
            return;
        }
        int render = result == null ? 0 : result;
        if (render != 0) {
            // The cached size and rectangle are replaced before layout, so the image view is
            // positioned at this patch's rectangle.
            view.cachedViewSize = tileOrigin;
            view.cachedViewRect = tileBounds;
            view.removeErrorView();
            view.zoomImageView.setImageBitmap(view.frontBitmap);
            view.zoomImageView.invalidate();
            view.zoomImageView.layout(
                    view.cachedViewRect.left, view.cachedViewRect.top,
                    view.cachedViewRect.right, view.cachedViewRect.bottom);
        } else {
            view.setRenderError("Error rendering patch");
        }
        // Seed the side render from the finished patch bitmap.
        if (render == 1
                && tileBitmap == view.frontBitmap) {
            // The argument tells cancelSideRender whether the running side render uses this same
            // bitmap.
            view.cancelSideRender(tileBitmap == view.sideBitmap);
            if (view.zoomImageView != null
                    && view.cachedViewRect != null
                    && view.cachedViewSize != null
                    && tileBitmap != null
                    && !tileBitmap.isRecycled()) {
                final Point sideSize = view.cachedViewSize;
                final Rect sideRect = view.cachedViewRect;
                final Bitmap seed = tileBitmap;
                // The seed becomes sideBitmap before the new task starts, so the view already
                // refers to the bitmap the task will use.
                view.sideBitmap = seed;
                final int logicalWidth = sideSize.x;
                final int logicalHeight = sideSize.y;
                final int patchX = sideRect.left;
                final int patchY = sideRect.top;
                final int patchWidth = sideRect.width();
                final int patchHeight = sideRect.height();
                final AnnotationSession engine = view.pdfEngine;
                // The snapshot key and page index passed on are this patch's own, so the side
                // render is tied to the same request.
                final long snapshot = renderKey;
                final int pageIndex = requestId;
                BitmapPollTask exact =
                        new BitmapPollTask(view, engine,
                                seed, snapshot, pageIndex,
                                logicalWidth, logicalHeight, patchX, patchY,
                                patchWidth, patchHeight);
                view.sideRenderTask = new BitmapLoadCallback(
                        view, exact, pageIndex, sideRect, sideSize, seed);
                view.sideRenderTask.execute(new Void[0]);
            }
        }
    }

    @Override
    public final void onCancelled(Object ignored) {
        if (view.renderTask == this) {
            view.renderTask = null;
        }
        // On cancellation no error is shown; the view is only asked to redraw.
        view.scheduleRedraw();
    }
}
