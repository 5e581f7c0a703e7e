/*
 * Loads the text layout for one page and text version through the editor queue and applies it to
 * its MarkupController. run produces the layout. onResult clears the matching in-flight marker and
 * replays or drops markups parked for that page and version. When the controller's context still
 * matches, it binds the layout as the gesture snapshot and catches the gesture up, committing it
 * if touch-up already happened.
 */
package app.ink;

import android.graphics.PointF;

import app.editor.ResultCallback;
import app.editor.ResultSupplier;
import app.pdf.render.PdfPageView;
import app.util3.CollectionUtils;
import app.bridge.TaggedHolder;
import geometry.SnapTracker;
import annotation.AnnotQuad;
import annotation.AnnotationType;
import annotation.PageSize;
import annotation.TextLayout;
import scanner.ScanGeometryHelper;

import java.util.ArrayList;
import java.util.Iterator;

public final class MarkupLoadTask implements ResultSupplier, ResultCallback {
    public final MarkupController controller;
    public final int page;
    public final long version;

    public MarkupLoadTask(MarkupController controller, int page, long version) {
        this.controller = controller;
        this.page = page;
        this.version = version;
    }

    @Override
    public Object run() {
        // The result is cast to TextLayout in onResult, where null counts as a failed load.
        return this.controller.tools.createRenderer(this.page, this.version);
    }

    @Override
    public void onResult(Object obj) {
        TextLayout layoutData = (TextLayout) obj;
        MarkupController mc = this.controller;
        int pageSnap = this.page;
        long versionSnap = this.version;
        // Cleared before the disposed check so a finished request never blocks later loads.
        if (mc.requestInFlight && mc.requestPage == pageSnap && mc.requestVersion == versionSnap) {
            mc.requestInFlight = false;
        }
        if (mc.disposed) return;
        PageSize ctx = mc.context;
        boolean activeRequest = ctx != null && ctx.pageIndex == pageSnap && ctx.version == versionSnap;
        // On failure each parked markup for this page and version is logged, then removed by a
        // backward scan that keeps indices valid; a gesture on this page and version is reset.
        if (layoutData == null) {
            for (int i = mc.parkedMarkups.size() - 1; i >= 0; i--) {
                PageSize pctx = mc.parkedMarkups.get(i).context;
                if (pctx.pageIndex == pageSnap && pctx.version == versionSnap) {
                    mc.logOutcome(pageSnap, -1, "text-load-failed-parked-dropped", false);
                }
            }
            for (int i = mc.parkedMarkups.size() - 1; i >= 0; i--) {
                PageSize pctx = mc.parkedMarkups.get(i).context;
                if (pctx.pageIndex == pageSnap && pctx.version == versionSnap) {
                    mc.parkedMarkups.remove(i);
                }
            }
            if (activeRequest) {
                mc.logOutcome(pageSnap, -1, "text-load-failed", false);
                mc.resetGesture();
                return;
            }
            return;
        }
        long reqVersion = layoutData.version;
        int reqPage = layoutData.page;
        // A layout for another page or version is ignored, leaving parked markups and snapshot as
        // they are.
        if (reqPage != pageSnap || reqVersion != versionSnap) return;
        // Only a layout with words is cached, so ensureLoaded requests a page with no words again.
        if (!layoutData.words.isEmpty()) {
            mc.pendingSnapshot = layoutData;
        }
        if (!mc.parkedMarkups.isEmpty()) {
            // Matches are removed first and inserted at the front while scanning backwards, so
            // toCommit keeps parked order: parked A, B, C all matching become A, B, C.
            ArrayList<ParkedMarkup> toCommit = new ArrayList<>();
            for (int j = mc.parkedMarkups.size() - 1; j >= 0; j--) {
                PageSize pctx = mc.parkedMarkups.get(j).context;
                if (pctx.pageIndex == reqPage && pctx.version == reqVersion) {
                    toCommit.add(0, mc.parkedMarkups.remove(j));
                }
            }
            Iterator<ParkedMarkup> parkedIt = toCommit.iterator();
            while (parkedIt.hasNext()) {
                ParkedMarkup parked = parkedIt.next();
                ArrayList<PointF> pPoints = parked.points;
                PageSize pCtx = parked.context;
                // Each parked markup needs at least one point; the first picks the start word and
                // the last the end.
                PointF pStart = pPoints.get(0);
                PointF pCurrent = (PointF) CollectionUtils.getFromEnd(1, parked.points);
                // Same radii as the live path: size/scale times 8 for snapping, times 2 for the
                // start hit.
                float quadThick = pCtx.size / pCtx.scale;
                TaggedHolder parkedQuadsHolder;
                if (parked.kind == AnnotationType.HIGHLIGHT) {
                    SnapTracker parkedTracker = new SnapTracker(layoutData, quadThick * 8.0f);
                    parkedQuadsHolder = parkedTracker.update(parked.points);
                } else {
                    int startWord = ScanGeometryHelper.nearestIndex(layoutData, pStart.x, pStart.y, quadThick * 2.0f);
                    if (startWord < 0) {
                        parkedQuadsHolder = TaggedHolder.empty();
                    } else {
                        int endWord = ScanGeometryHelper.findIndexNear(layoutData, startWord, pCurrent.x, pCurrent.y, layoutData.tolerance());
                        parkedQuadsHolder = ScanGeometryHelper.quadsForRange(layoutData, startWord, endWord);
                    }
                }
                if (((AnnotQuad[]) parkedQuadsHolder.value).length == 0) {
                    mc.logOutcome(pCtx.pageIndex, 0, "parked-empty-after-measure", false);
                }
                // With empty quads, logged above, createMarkup returns without enqueueing.
                mc.createMarkup(parked.context, parkedQuadsHolder, parked.color, parked.markupVersion);
            }
        }
        // Only the first matching layout for the current context becomes its snapshot.
        if (!activeRequest || mc.snapshot != null) return;
        mc.snapshot = layoutData;
        PdfPageView pv = mc.pdfView;
        ArrayList<PointF> points = mc.pendingPoints;
        // Points gathered before the snapshot are replayed now: a deferred start hit test, quads
        // from all points, then any deferred commit.
        if (!mc.gestureActive || points.isEmpty()) return;
        // -2 marks a start hit test that waits for the text snapshot
        if (mc.startIndex == -2) mc.hitTestStart(points.get(0));
        if (!mc.gestureActive) {
            mc.resetState();
            pv.invalidateView();
            return;
        }
        mc.updateQuads();
        pv.invalidateView();
        if (mc.commitPending) {
            mc.commitPending = false;
            mc.gestureActive = false;
            mc.commit();
        }
    }
}
