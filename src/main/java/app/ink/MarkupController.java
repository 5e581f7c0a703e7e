/*
 * Drives text-markup gestures on a PDF page view. A touch-down hit test starts the gesture, and
 * move and up events fill pendingPoints. The points are turned into quads against a loaded text
 * layout and committed as a markup annotation through the editor queue. Layouts arrive later
 * through MarkupLoadTask; until the gesture's snapshot is bound, points only accumulate, and a
 * touch-up sets commitPending so the load result finishes the commit. The epoch counter, bumped by
 * resetGesture, ties each queued creation to one gesture.
 */
package app.ink;

import android.graphics.PointF;

import app.ui.DrawUtils;
import app.support2.MultiHolder;
import app.bridge.TaggedHolder;
import app.render.DrawingToolSource;
import app.pdf.render.PdfPageView;
import app.util3.CollectionUtils;
import editor.input.EditorController;
import geometry.SnapTracker;
import annotation.AnnotQuad;
import annotation.AnnotationDomain;
import annotation.AnnotationSpec;
import annotation.AnnotationType;
import annotation.PageSize;
import annotation.TextLayout;
import callback.DeleteCharCallback;
import logging.Logger2;
import scanner.ScanGeometryHelper;
import vision.text.OptionalModuleHelper;

import java.util.ArrayList;

public final class MarkupController {
    public AnnotationType mode;
    public PageSize context;
    public final EditorController editor;
    public final DrawingToolSource tools;
    public final ScanGeometryHelper scanGeometry;
    public final OptionalModuleHelper helper;
    public final PdfPageView pdfView;
    /**
     * Touch points of the current gesture in arrival order; the first feeds the start hit test and
     * the last drives the end of the range.
     */
    public final ArrayList<PointF> pendingPoints = new ArrayList<>();
    /**
     * Text layout bound to the active gesture; while null, measuring waits for a load result
     * matching the context's page and version.
     */
    public TextLayout snapshot;
    /**
     * Latest loaded layout that had words; resets leave it in place, and ensureLoaded checks it to
     * skip a reload.
     */
    public TextLayout pendingSnapshot;
    /**
     * Gesture generation, incremented by each reset and passed as the markup version, so a
     * creation result from an older gesture leaves current quads alone.
     */
    public long epoch;
    public boolean gestureActive;
    public boolean commitPending;
    public boolean disposed;
    public boolean creating;
    public final ArrayList<ParkedMarkup> parkedMarkups = new ArrayList<>();
    public TaggedHolder measuredQuads = TaggedHolder.empty();
    /**
     * Epoch of the last logged outcome; resetGesture compares it to epoch so a gesture whose
     * outcome was already logged is not logged again.
     */
    public long outcomeEpoch = Long.MIN_VALUE;
    /**
     * These three identify the one outstanding layout load; only a result or refusal for the same
     * page and version clears requestInFlight.
     */
    public boolean requestInFlight;
    public int requestPage = -1;
    public long requestVersion = Long.MIN_VALUE;
    public int lastPage = -1;
    public long lastVersion = Long.MIN_VALUE;
    public AnnotationType lastMode;
    /**
     * Word indices of a text-highlight range; -1 means no word.
     */
    public int startIndex = -1;
    public int endIndex = -1;
    public SnapTracker highlighter;
    /**
     * -256 is 0xFFFFFF00, which createMarkup decodes to r=1, g=1, b=0 with alpha 255, giving
     * a=1.0.
     */
    public int highlightColor = -256;

    public MarkupController(EditorController editor, DrawingToolSource tools, OptionalModuleHelper helper, ScanGeometryHelper scanGeometry, PdfPageView pdfView) {
        this.editor = editor;
        this.tools = tools;
        this.helper = helper;
        this.scanGeometry = scanGeometry;
        this.pdfView = pdfView;
    }

    /**
     * True only for a non-null layout built for exactly this page and text version.
     */
    public static boolean isSnapshotFor(TextLayout snapshot, int page, long version) {
        return snapshot != null && snapshot.page == page && snapshot.version == version;
    }

    public final void logState(String reason) {
        PageSize ctx = this.context;
        logOutcome(ctx == null ? -1 : ctx.pageIndex, TaggedHolder.copyAll((AnnotQuad[]) this.measuredQuads.value).length, reason, false);
    }

    /**
     * Marks this epoch as logged. Phase is warm with a bound snapshot, armed with only a loaded
     * layout, and cold otherwise; a negative quadCount prints as n/a.
     */
    public final void logOutcome(int page, int quadCount, String reason, boolean committed) {
        this.outcomeEpoch = this.epoch;
        Logger2.log("MarkupOutcome tool=" + (this.mode != null ? this.mode : this.lastMode) + " route=async page=" + page + " phase=" + (this.snapshot != null ? "warm" : this.pendingSnapshot != null ? "armed" : "cold") + " snapshotReady=" + (this.snapshot != null) + " quads=" + (quadCount < 0 ? "n/a" : Integer.toString(quadCount)) + " parked=" + this.parkedMarkups.size() + " committed=" + (committed ? "yes" : "no") + " reason=" + reason);
    }

    /**
     * Drops the drawn quads only when the creation belongs to the current epoch and its page is
     * still the context page, so a result arriving after a reset or page change leaves newer state
     * untouched.
     */
    public final void clearIfCurrent(PendingErase pending) {
        if (pending.version == this.epoch && this.context != null && this.context.pageIndex == pending.stroke.pageIndex) {
            this.measuredQuads = TaggedHolder.empty();
            this.pdfView.invalidateView();
        }
    }

    /**
     * The epoch bump orphans creations still in flight; pendingSnapshot and parked markups are not
     * touched.
     */
    public final void resetGesture() {
        if (this.disposed) return;
        if ((this.gestureActive || this.commitPending) && this.outcomeEpoch != this.epoch) {
            logState("gesture-stolen-cancel-or-tool-change");
        }
        this.epoch++;
        this.context = null;
        this.mode = null;
        this.snapshot = null;
        this.lastMode = null;
        resetState();
        this.pdfView.invalidateView();
    }

    /**
     * Clears per-gesture input and results but keeps context, mode and snapshot.
     */
    public final void resetState() {
        this.gestureActive = false;
        this.commitPending = false;
        this.startIndex = -1;
        this.endIndex = -1;
        this.pendingPoints.clear();
        this.measuredQuads = TaggedHolder.empty();
        this.highlighter = null;
    }

    /**
     * Needs snapshot and context set. Highlight mode snaps the whole point path with a tracker
     * built once per gesture at distance size*8/scale, e.g. size 3 at scale 2 gives 12.
     * Text-highlight mode searches from the previous endIndex toward the newest point and takes
     * quads for the word range from start to end.
     */
    public final void updateQuads() {
        if (this.mode == AnnotationType.HIGHLIGHT) {
            if (this.highlighter == null) {
                this.highlighter = new SnapTracker(this.snapshot, (this.context.size * 8.0f) / this.context.scale);
            }
            this.measuredQuads = this.highlighter.update(this.pendingPoints);
            return;
        }
        // No start word or no points yields no quads rather than a lookup with a bad index.
        if (this.startIndex < 0 || this.pendingPoints.isEmpty()) {
            this.measuredQuads = TaggedHolder.empty();
            return;
        }
        PointF current = (PointF) CollectionUtils.getFromEnd(1, this.pendingPoints);
        this.endIndex = ScanGeometryHelper.findIndexNear(this.snapshot, this.endIndex, current.x, current.y, this.snapshot.tolerance());
        this.measuredQuads = ScanGeometryHelper.quadsForRange(this.snapshot, this.startIndex, this.endIndex);
    }

    /**
     * Rebinds markups parked for this page to a new text version, so a later load for that version
     * replays them; those already at it keep their instance.
     */
    public final void updateParkedVersion(int page, long version) {
        int i = 0;
        while (i < this.parkedMarkups.size()) {
            ParkedMarkup parkedMarkup = this.parkedMarkups.get(i);
            if (parkedMarkup.context.pageIndex == page) {
                if (version != parkedMarkup.context.version) {
                    parkedMarkup = new ParkedMarkup(parkedMarkup, version);
                }
                this.parkedMarkups.set(i, parkedMarkup);
            }
            i++;
        }
    }

    /**
     * Returns without a context or with zero quads; otherwise builds a markup spec from a copy of
     * the quads and the decoded color, and enqueues it with a callback holding a PendingErase
     * keyed by markupVersion.
     */
    public final void createMarkup(PageSize context, TaggedHolder quadsHolder, int color, long markupVersion) {
        if (context == null || ((AnnotQuad[]) quadsHolder.value).length == 0) return;
        // ARGB color; a zero alpha falls back to a default opacity
        float r = ((color >>> 16) & 255) / 255.0f;
        float g = ((color >>> 8) & 255) / 255.0f;
        float b = (color & 255) / 255.0f;
        int alpha8 = (color >>> 24) & 255;
        float a = alpha8 > 0 ? alpha8 / 255.0f : 0.35f;
        int pageIndex = context.pageIndex;
        AnnotQuad[] quads = TaggedHolder.copyAll((AnnotQuad[]) quadsHolder.value);
        float[] col = {r, g, b};
        AnnotationSpec markupSpec = new AnnotationSpec(pageIndex, AnnotationDomain.MARKUP, 6, 8, null, null, null, null, quads, col, 0.0f, a, null, null);
        PendingErase pending = new PendingErase(context, markupVersion);
        MultiHolder task = new MultiHolder(this.tools, markupSpec, false);
        DeleteCharCallback fallback = new DeleteCharCallback(this, false, pending, 27);
        // A missing editor or tools counts as a refusal, like a rejected enqueue, so quads are
        // cleared the same way.
        boolean ok = this.editor != null && this.tools != null && this.editor.enqueueEdit(task, fallback);
        pending.ready = ok;
        if (!ok) {
            logOutcome(context.pageIndex, TaggedHolder.copyAll((AnnotQuad[]) quadsHolder.value).length, "executor-refused-create", false);
            clearIfCurrent(pending);
        }
        // Called whatever the outcome; onCreateResult acts only when pending is ready, started and
        // not done, and the done flag keeps a result from being applied twice.
        onCreateResult(pending);
    }

    public final void onCreateResult(PendingErase pending) {
        if (!pending.ready || !pending.started || pending.done) return;
        pending.done = true;
        int page = pending.stroke.pageIndex;
        if (Boolean.TRUE.equals(pending.result)) {
            if (!this.disposed) {
                // creating is true only while the redraw runs and is restored to its earlier value
                // afterwards, even if the redraw throws.
                boolean was = this.creating;
                this.creating = true;
                try {
                    this.pdfView.requestRedraw(null);
                } finally {
                    this.creating = was;
                }
            }
            this.pdfView.dispatchPendingCallback();
            logOutcome(page, -1, "ok", true);
        } else {
            logOutcome(page, -1, "engine-refused-create", false);
        }
        // Runs after success and refusal alike, clearing preview quads only if this creation still
        // matches the current epoch and page.
        clearIfCurrent(pending);
    }

    /**
     * Appends the final point; with no snapshot yet the commit is deferred through commitPending,
     * and MarkupLoadTask finishes it once the layout arrives.
     */
    public final void onTouchUp(PointF f) {
        if (this.disposed) return;
        if (!this.gestureActive || this.context == null) {
            logState(this.context == null ? "no-context-at-up" : "gesture-not-active-at-up");
            return;
        }
        DrawUtils.appendPoint(this.pendingPoints, f, this.context.touchRadius());
        if (this.snapshot == null) {
            this.commitPending = true;
            logState("snapshot-cold-parked");
            return;
        }
        updateQuads();
        this.gestureActive = false;
        this.commitPending = false;
        commit();
    }

    /**
     * Text highlight needs a word within size*2/scale of the touch, e.g. 3 for size 3 at scale 2,
     * and stays inactive without one; highlight mode activates with no start word; other modes
     * stay inactive.
     */
    public final void hitTestStart(PointF f) {
        if (this.mode == AnnotationType.TEXT_HIGHLIGHT) {
            this.startIndex = ScanGeometryHelper.nearestIndex(this.snapshot, f.x, f.y, (this.context.size * 2.0f) / this.context.scale);
            this.endIndex = this.startIndex;
            this.gestureActive = this.startIndex >= 0;
        } else {
            this.startIndex = -1;
            this.endIndex = -1;
            this.gestureActive = this.mode == AnnotationType.HIGHLIGHT;
        }
    }

    /**
     * Marks the request before enqueueing, because the load callback clears the marker by matching
     * page and version. On refusal the marker is cleared only if it still names this request. Two
     * separate task instances serve as supplier and callback.
     */
    public final boolean requestLoad(int page, long version) {
        if (this.editor == null || this.tools == null) return false;
        this.requestInFlight = true;
        this.requestPage = page;
        this.requestVersion = version;
        boolean queued = this.editor.enqueueEdit(new MarkupLoadTask(this, page, version), new MarkupLoadTask(this, page, version));
        if (!queued && this.requestPage == page && this.requestVersion == version) {
            this.requestInFlight = false;
        }
        return queued;
    }

    /**
     * With no context or no quads the gesture is logged and discarded. Otherwise context, quads
     * and epoch are captured, and measuredQuads stays set so the preview remains drawn until
     * clearIfCurrent removes it.
     */
    public final void commit() {
        if (this.context == null || ((AnnotQuad[]) this.measuredQuads.value).length == 0) {
            logState(this.context == null ? "no-context-at-commit" : "empty-quads-after-measure");
            resetState();
            this.pdfView.invalidateView();
            return;
        }
        PageSize ctx = this.context;
        TaggedHolder quads = this.measuredQuads;
        long captured = this.epoch;
        this.pendingPoints.clear();
        createMarkup(ctx, quads, this.highlightColor, captured);
    }

    /**
     * Requests a layout only when no matching layout is loaded and no matching request is in
     * flight, so repeated calls during one load queue nothing more.
     */
    public final void ensureLoaded(int pageIndex, long textVersion) {
        if (this.disposed || pageIndex < 0) return;
        if (isSnapshotFor(this.pendingSnapshot, pageIndex, textVersion)) return;
        if (this.requestInFlight && this.requestPage == pageIndex && this.requestVersion == textVersion) return;
        requestLoad(pageIndex, textVersion);
    }

    /**
     * Points are collected whenever the gesture is active; quads are recomputed and the view
     * redrawn only once a snapshot is bound, otherwise MarkupLoadTask replays them later.
     */
    public final void addMovePoints(ArrayList<PointF> l) {
        if (this.disposed) return;
        if (!this.gestureActive || this.context == null) return;
        for (PointF p : l) {
            DrawUtils.appendPoint(this.pendingPoints, p, this.context.touchRadius());
        }
        if (this.snapshot != null) {
            updateQuads();
            this.pdfView.invalidateView();
        }
    }
}
