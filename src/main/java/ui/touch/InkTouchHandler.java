/*
 * Routes touch events on a PDF page view to the eraser, markup, shape and annotation controllers
 * built in the constructor. handleTouch is the main entry: a down event resets the controllers,
 * then the select controller is driven through start, move and finish of a draft annotation.
 * beginStroke, extendStroke and endStroke feed points to drawController, in that order, guarded by
 * its hasPoints flag. rebindPage moves every controller to a new page index and revision, keeping
 * or dropping drafts, snapshots and pending strokes. MotionEvent coordinates are made local by
 * subtracting the view's left and top.
 */
package ui.touch;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.bridge.TaggedHolder;
import app.ink.EraserController;
import app.ink.InkAnnotationController;
import app.ink.MarkupController;
import app.ink.DragBubbleTracker;
import app.ink.StrokeEntry;
import app.pdf.render.PdfPageView;
import app.render.DrawingToolSource;
import app.render2.MagnifierRenderer;
import app.render2.ShapeDrawer;
import app.ui.DrawUtils;
import app.ui.TabIndicatorHelper;
import app.util3.CollectionUtils;
import editor.input.EditorController;

import geometry.AngleSnapper;

import zoom.ZoomDetector;

import annotation.AnnotationDomain;
import annotation.AnnotationType;
import annotation.PageSize;
import annotation.DraftAnnotation;
import annotation.TextLayout;

import scanner.ScanGeometryHelper;

import vision.text.OptionalModuleHelper;

import path.PathBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class InkTouchHandler {
    public final PdfPageView view;
    public final PdfPageView host;
    public final ShapeDrawer gestureDetector;
    public final EraserController drawController;
    public final PathBuilder pathBuilder;
    public final MarkupController eraseController;
    public final DragBubbleTracker dragTracker;
    public final MagnifierRenderer zoomHelper;
    public final InkAnnotationController selectController;
    public final ShapeDrawer lineBuffer;
    /**
     * Holds a page index despite its name: both handleTouch and rebindPage store a page index
     * here; -1 before either.
     */
    public int activePointerId;
    /**
     * Revision last passed to rebindPage; Long.MIN_VALUE before any.
     */
    public long lastTimestamp;
    /**
     * Cleared on each down event and on each rebind.
     */
    public PageSize pendingStroke;
    public int pointerCount;

    /**
     * dragTracker is built before selectController, which receives it. Its size starts at the
     * view's size now, which may be zero before layout; updateSize refreshes it on each event.
     */
    public InkTouchHandler(PdfPageView view, DrawingToolSource scope, EditorController mode, PdfPageView host) {
        this.activePointerId = -1;
        this.lastTimestamp = Long.MIN_VALUE;
        this.view = view;
        this.host = host;
        this.gestureDetector = new ShapeDrawer(1);
        this.drawController = new EraserController(mode, scope, new TabIndicatorHelper((byte)0, 23), host, new ZoomDetector(view.getContext(), false));
        this.pathBuilder = new PathBuilder(1);
        this.eraseController = new MarkupController(mode, scope, new OptionalModuleHelper(23), new ScanGeometryHelper(23), host);
        float density = view.getResources().getDisplayMetrics().density;
        int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        this.dragTracker = new DragBubbleTracker(new AngleSnapper(23), density, touchSlop, view.getWidth(), view.getHeight(), host);
        this.zoomHelper = new MagnifierRenderer(density);
        this.selectController = new InkAnnotationController(mode, scope, this.dragTracker, host);
        this.lineBuffer = new ShapeDrawer(0);
    }

    /**
     * Acts only when the controller is open, its stroke's domain is not NONE and the point is
     * non-null. It bumps version, drops earlier points and sets hasPoints so extendStroke and
     * endStroke accept points. The point is stored with the stroke's touch radius.
     */
    public final void beginStroke(PointF point) {
        EraserController ctrl = this.drawController;
        if (ctrl.closed) return;
        PageSize stroke = ctrl.currentStroke;
        if (stroke != null && stroke.domain != AnnotationDomain.NONE && point != null) {
            ctrl.version++;
            ctrl.clearPoints();
            ctrl.hasPoints = true;
            DrawUtils.appendPoint(ctrl.points, point, ctrl.currentStroke.touchRadius());
            ctrl.updateErasedIds();
        }
    }

    /**
     * Ignored unless beginStroke set hasPoints; clearing it makes later extendStroke calls no-ops.
     */
    public final void endStroke(PointF point) {
        EraserController ctrl = this.drawController;
        if (ctrl.closed) return;
        if (!ctrl.hasPoints) return;
        if (ctrl.currentStroke == null) return;
        DrawUtils.appendPoint(ctrl.points, point, ctrl.currentStroke.touchRadius());
        ctrl.hasPoints = false;
        ctrl.needsCommit = true;
        ctrl.updateErasedIds();
        // With a result present the erase is committed. With neither a result nor pending work,
        // the points are discarded and the view redrawn, so needsCommit is cleared again.
        if (ctrl.currentResult != null) {
            ctrl.commitErase();
        } else if (!ctrl.pending) {
            ctrl.needsCommit = false;
            ctrl.clearPoints();
            ctrl.renderer.invalidateView();
        }
    }

    /**
     * Returns false only for a down event with no coordinates; every other path reports the event
     * as handled.
     */
    public final boolean handleTouch(MotionEvent motionEvent, ArrayList pointerCoords, PageSize pageSize, AnnotationType annotationType, int color, float strokeWidth) {
        // Size is refreshed first because the view may have been resized since construction.
        this.updateSize();
        int action = motionEvent.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            this.pendingStroke = null;
            this.drawController.reset();
            this.eraseController.resetGesture();
            this.dragTracker.reset();
        }
        InkAnnotationController controller = this.selectController;
        // Cancel resets only the select controller and skips all point handling.
        if (action == MotionEvent.ACTION_CANCEL) {
            controller.reset();
            return true;
        }
        // Without coordinates: down is declined, a move on an active tracker marks it moved and
        // clears its shape, and up finishes with a null point.
        if (pointerCoords.isEmpty()) {
            if (action == MotionEvent.ACTION_DOWN) return false;
            if (action == MotionEvent.ACTION_MOVE) {
                DragBubbleTracker tracker = this.dragTracker;
                if (!tracker.active) return true;
                tracker.moved = true;
                tracker.setShape(null);
                return true;
            }
            if (action == MotionEvent.ACTION_UP) {
                this.getLocalX(motionEvent);
                this.getLocalY(motionEvent);
                controller.finishAnnotation(null);
                return true;
            }
            return true;
        }
        PointF point = (PointF) CollectionUtils.getItem(1, pointerCoords);
        if (action == MotionEvent.ACTION_DOWN) {
            this.activePointerId = pageSize.pageIndex;
            if (!controller.disabled) {
                if (!annotationType.enabled) {
                    controller.reset();
                } else {
                    // A down on a different page discards the draft, pending strokes and tool
                    // state before the new settings are stored. Example: old page 2, down on page
                    // 5 → cleared. An old page of -1 means none was set, so nothing is cleared.
                    int oldPage = controller.page;
                    if (oldPage != -1 && oldPage != pageSize.pageIndex) {
                        controller.current = DraftAnnotation.empty();
                        controller.pending.clear();
                        DragBubbleTracker dd = controller.shapeTool;
                        if (dd != null) dd.reset();
                    }
                    controller.currentAnnot = pageSize;
                    controller.shapeType = annotationType;
                    controller.color = color;
                    controller.strokeWidth = strokeWidth;
                    controller.page = pageSize.pageIndex;
                    controller.lastRevision = pageSize.version;
                }
            }
            float sx = this.getLocalX(motionEvent);
            float sy = this.getLocalY(motionEvent);
            // Each missing piece ends the down event early but still consumes it.
            if (controller.disabled) return true;
            PageSize annot = controller.currentAnnot;
            if (annot == null) return true;
            AnnotationType type = controller.shapeType;
            if (type == null) return true;
            if (point == null) return true;
            // Every accepted down gets a new key. Example: nextRevision 7 → both nextRevision and
            // nextKey become 8.
            long newRevision = controller.nextRevision + 1;
            controller.nextRevision = newRevision;
            controller.nextKey = newRevision;
            // INK starts a one-point polyline. Other types start a shape whose two corners are the
            // same point.
            DraftAnnotation stroke = type == AnnotationType.INK
                    ? new DraftAnnotation(AnnotationType.INK, new PointF[]{point}, null, controller.color, controller.strokeWidth, false)
                    : DraftAnnotation.createShape(type, point, point, controller.color, controller.strokeWidth);
            controller.current = stroke;
            DragBubbleTracker tracker = controller.shapeTool;
            if (tracker != null) {
                // The tracker gets view-local coordinates, not the page point.
                tracker.start(sx, sy);
            }
            controller.refresh();
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            float sx = this.getLocalX(motionEvent);
            float sy = this.getLocalY(motionEvent);
            controller.moveStroke(sx, sy, pointerCoords);
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            float sx = this.getLocalX(motionEvent);
            float sy = this.getLocalY(motionEvent);
            // The last move is applied before finishing, so the lift position is part of the
            // annotation.
            controller.moveStroke(sx, sy, pointerCoords);
            this.getLocalX(motionEvent);
            this.getLocalY(motionEvent);
            controller.finishAnnotation(point);
            return true;
        }
        return true;
    }

    /**
     * Example: event x 250, view left 40 → 210.
     */
    public final float getLocalX(MotionEvent motionEvent) {
        return motionEvent.getX() - (float)this.view.getLeft();
    }

    public final float getLocalY(MotionEvent motionEvent) {
        return motionEvent.getY() - (float)this.view.getTop();
    }

    /**
     * Uses the same gates as endStroke, plus a null list. Points are appended in list order, then
     * the erased ids are recomputed once.
     */
    public final void extendStroke(List pointerIds) {
        EraserController ctrl = this.drawController;
        if (ctrl.closed) return;
        if (!ctrl.hasPoints) return;
        if (ctrl.currentStroke == null) return;
        if (pointerIds == null) return;
        Iterator it = pointerIds.iterator();
        while (it.hasNext()) {
            DrawUtils.appendPoint(ctrl.points, (PointF) it.next(), ctrl.currentStroke.touchRadius());
        }
        ctrl.updateErasedIds();
    }

    public final void rebindPage(int pageIndex, long revision) {
        this.activePointerId = pageIndex;
        this.lastTimestamp = revision;
        this.pendingStroke = null;
        EraserController ctrl = this.drawController;
        // Any stroke in progress on drawController is abandoned: stroke, result, pending flag and
        // points are dropped, the ids advance, and the view is redrawn.
        if (!ctrl.closed) {
            ctrl.lastId = revision;
            ctrl.nextId++;
            ctrl.version++;
            ctrl.currentStroke = null;
            ctrl.currentResult = null;
            ctrl.pending = false;
            ctrl.clearPoints();
            ctrl.renderer.invalidateView();
        }
        MarkupController eraser = this.eraseController;
        // Repeating the same page and revision leaves the markup controller untouched.
        if (revision != eraser.lastVersion || pageIndex != eraser.lastPage) {
            boolean samePage = pageIndex == eraser.lastPage;
            // Same page while creating: the gesture is kept and its snapshots are re-stamped with
            // the new revision.
            if (samePage && eraser.creating) {
                eraser.lastVersion = revision;
                TextLayout snap = eraser.pendingSnapshot;
                // Rebuilt only for a matching page with a different version. Example: page 3
                // version 10, rebind(3, 11) → page 3 version 11 with the same items.
                if (snap != null && snap.page == pageIndex && revision != snap.version) {
                    snap = new TextLayout(snap.page, revision, snap.items, snap.words, snap.lines);
                }
                eraser.pendingSnapshot = snap;
                TextLayout cur = eraser.snapshot;
                if (cur != null && cur.page == pageIndex && revision != cur.version) {
                    cur = new TextLayout(cur.page, revision, cur.items, cur.words, cur.lines);
                }
                eraser.snapshot = cur;
                PageSize ctx = eraser.context;
                if (ctx != null && ctx.pageIndex == pageIndex) {
                    eraser.context = ctx.withVersion(revision);
                }
                eraser.updateParkedVersion(pageIndex, revision);
                // Loading needs a known mode and a non-negative page.
                if (eraser.lastMode != null && pageIndex >= 0) {
                    eraser.ensureLoaded(pageIndex, revision);
                }
            } else {
                eraser.lastVersion = revision;
                AnnotationType prevMode = eraser.lastMode;
                PageSize ctx = eraser.context;
                // Same page, new revision: the context is re-versioned. An active gesture also
                // loses its selection (snapshot, highlighter, indices -2 and -1, quads) and the
                // view is redrawn.
                if (ctx != null && ctx.pageIndex == pageIndex && ctx.version != revision) {
                    eraser.context = ctx.withVersion(revision);
                    if (eraser.gestureActive) {
                        eraser.snapshot = null;
                        eraser.highlighter = null;
                        eraser.startIndex = -2;
                        eraser.endIndex = -1;
                        eraser.measuredQuads = TaggedHolder.empty();
                        eraser.pdfView.invalidateView();
                    }
                } else if (ctx != null && ctx.pageIndex != pageIndex) {
                    eraser.logState("foreign-rebind-cancelled-cross-page");
                    eraser.resetGesture();
                }
                eraser.lastPage = pageIndex;
                // A pending snapshot for another page or revision is dropped. Parked markups are
                // then re-versioned on the same page but cleared on a different one.
                if (!MarkupController.isSnapshotFor(eraser.pendingSnapshot, pageIndex, revision)) {
                    eraser.pendingSnapshot = null;
                    if (samePage) {
                        eraser.updateParkedVersion(pageIndex, revision);
                    } else {
                        eraser.parkedMarkups.clear();
                    }
                }
                // Restores the mode read before resetGesture, so the earlier mode is kept whatever
                // the reset did.
                eraser.lastMode = prevMode;
                if (prevMode != null && samePage && pageIndex >= 0) {
                    eraser.ensureLoaded(pageIndex, revision);
                }
            }
        }
        InkAnnotationController controller = this.selectController;
        if (!controller.disabled) {
            int oldPage = controller.page;
            // Page changed: the revision advances, and the draft, pending strokes, tool,
            // annotation and type are cleared. The next down must supply new settings.
            if (oldPage != -1 && oldPage != pageIndex) {
                controller.nextRevision++;
                controller.current = DraftAnnotation.empty();
                controller.pending.clear();
                DragBubbleTracker dd = controller.shapeTool;
                if (dd != null) dd.reset();
                controller.currentAnnot = null;
                controller.shapeType = null;
            } else {
                long oldRevision = controller.lastRevision;
                // Same page, new revision: dirty pending strokes are removed. Example:
                // lastRevision 4, rebind with 5 → dirty entries go, clean ones stay.
                // Long.MIN_VALUE means no revision yet, so nothing is removed.
                if (oldRevision != Long.MIN_VALUE && oldRevision != revision) {
                    Iterator it = controller.pending.values().iterator();
                    while (it.hasNext()) {
                        StrokeEntry stroke = (StrokeEntry) it.next();
                        if (stroke.dirty) {
                            it.remove();
                        }
                    }
                }
                PageSize annot = controller.currentAnnot;
                if (annot != null) {
                    controller.currentAnnot = annot.withVersion(revision);
                }
            }
            // Stored in both branches before refresh, so the next down compares against this page.
            controller.page = pageIndex;
            controller.lastRevision = revision;
            controller.refresh();
        }
        // The tracker is reset on every rebind, whichever branches ran above.
        this.dragTracker.reset();
    }

    /**
     * Keeps the tracker's bounds equal to the view's current size.
     */
    public final void updateSize() {
        float w = (float)this.view.getWidth();
        float h = (float)this.view.getHeight();
        DragBubbleTracker tracker = this.dragTracker;
        tracker.viewWidth = w;
        tracker.viewHeight = h;
    }
}
