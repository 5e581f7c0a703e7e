package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import anchors.Anchor;
import app.common.GeometryUtils;
import app.pdf.render.PdfPageView;
import app.pdf.render.ReaderGestureHandler;
import app.support2.MultiHolder;
import shared.TaggedHolder;
import app.util3.CollectionUtils;
import app.util3.JsonHitResult;
import app.widget.ViewDragUtils;
import blocks.TextBlock;
import model.TextStyle;
import coords.CoordinateMapper;
import flags.FlagUtils;
import geometry.AngleSnapper;
import app.resize.ResizeController;
import logging.Logger2;
import codec.DocumentIdCodec;
import snapping.SnapAccumulator;
import snapping.SnapResult;
import values.AngleValue;
import vision.text.OptionalModuleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Text-edit overlay: maps text blocks between page and view space, lays out
 * the edited text, draws the default region rects, hit-tests blocks and
 * applies drag, resize and rotate gestures with edge snapping.
 */
public final class TextEditOverlay {

    public final ReaderGestureHandler host;
    public final TaggedHolder context;
    public final EditState state;
    public final EditorPaints textMeasurer;
    public final BlockRenderer selectionRenderer;
    public final ResizeController resizeController;
    /** Where the block action menu was drawn last, for the press that follows (EditorController). */
    public final JsonHitResult hitCache;

    public final MultiHolder textLines = new MultiHolder(26);
    public final int[] tmpLocation = new int[2];

    public Bitmap snapshot;
    public final RectF lastRect = new RectF();
    public final RectF snapshotRect = new RectF();
    public int cachedLayer = -1;
    public int cachedKind = -1;

    public final OptionalModuleHelper snapper = new OptionalModuleHelper(25);
    public final AngleSnapper angleSnapper = new AngleSnapper(25);

    public TextEditOverlay(ReaderGestureHandler host,
                           TaggedHolder context,
                           EditState state) {
        this.host = host;
        this.context = context;
        this.state = state;
        // textMeasurer is built first because the renderer and the resize controller both receive
        // it.
        this.textMeasurer = new EditorPaints(host);
        this.selectionRenderer = new BlockRenderer(host, state, textMeasurer, this);
        this.resizeController = new ResizeController(host, state, textMeasurer, this);
        // The renderer gets the resize controller once both exist.
        this.selectionRenderer.overlay = this.resizeController;
        this.hitCache = new JsonHitResult(state);
    }

    /**
     * True when {@code b} carries an anchor and that anchor is active.
     */
    public static boolean hasFlagSet(TextBlock b) {
        return b != null
                && b.anchor != null && b.anchor.active;
    }

    /** Maps a rect given in fractions of the displayed view into view space. */
    public RectF toViewRect(RectF tc) {
        final View view = getDisplayedView2();
        if (view == null) return new RectF();
        // Example: a left fraction of 0.1 on a view with left 20 and width 500 maps to 70.
        return new RectF(view.getLeft() + tc.left * view.getWidth(),
                view.getTop() + tc.top * view.getHeight(),
                view.getLeft() + tc.right * view.getWidth(),
                view.getTop() + tc.bottom * view.getHeight());
    }

    public PointF toPagePoint(float vx, float vy) {
        CoordinateMapper t = getViewTransform();
        float s = t.getScale();
        View inView = (View) t.view;
        // Example: view left 100, vx 160 and scale 2 give 30. With no view, the coordinates are
        // taken as already view-relative.
        return new PointF((inView == null ? vx : (vx - inView.getLeft())) / s,
                (inView == null ? vy : (vy - inView.getTop())) / s);
    }

    /**
     * Stores the snap positions of {@code sr} in the edit state, shifted by
     * the result's offset multipliers.
     */
    public void applySnap(SnapResult sr) {
        // NaN marks an axis without a snap. isPanning/isZooming record which axes snapped, and
        // scrollX/scrollY hold the guide positions.
        state.isPanning = !Float.isNaN(sr.snapX);
        state.scrollX = sr.snapX;
        state.isZooming = !Float.isNaN(sr.snapY);
        state.scrollY = sr.snapY;
        // The offsets are scaled by 2 dp. For example, at density 3 an inset of -1 moves the
        // stored position by -6 px.
        final float slop = textMeasurer.density() * 2f;
        if (state.isPanning) state.scrollX += sr.insetX * slop;
        if (state.isZooming) state.scrollY += sr.insetY * slop;
    }

    /** View-space rects of every block on the page except {@code exclude}. */
    public ArrayList<RectF> collectOtherRects(TextBlock exclude) {
        final ArrayList<RectF> out = new ArrayList<>();
        for (int i = 0; i < state.undoStack.size(); i++) {
            final TextBlock b = (TextBlock) state.undoStack.get(i);
            if (b == null || b == exclude) continue;
            final RectF mapped = getRectInView(b);
            if (DocumentIdCodec.isUsable(mapped)) {
                out.add(mapped);
            }
        }
        return out;
    }

    /**
     * Snaps the dragged edges of {@code current} to the page bounds and to
     * the edges and centres of the other blocks.
     *
     * @param current    dragged bounds in view space
     * @param pageBounds page bounds in view space
     * @param density    display density
     * @param snapLeft   whether the left edge is dragged
     * @param snapRight  whether the right edge is dragged
     * @param snapTop    whether the top edge is dragged
     * @param snapBottom whether the bottom edge is dragged
     */
    public SnapResult computeSnap(RectF current, RectF pageBounds, float density,
                                  boolean snapLeft, boolean snapRight,
                                  boolean snapTop, boolean snapBottom) {
        final ArrayList<RectF> others = collectOtherRects(state.activeBlock);
        // The snap ranges are 64 and 48 px at density 2.
        final float xRange = 32.0f * density;
        final float yRange = density * 24.0f;
        final RectF snapped = new RectF(current);
        // With empty page bounds nothing snaps. NaN positions mark both axes as unsnapped, which
        // applySnap reads.
        if (pageBounds.isEmpty()) {
            return new SnapResult(snapped, false, false, Float.NaN, Float.NaN, 0, 0);
        }
        // For example, density 2 gives a 10 px threshold. Densities below 0.1 count as 0.1, giving
        // 0.5 px.
        final float threshold = Math.max(0f, Math.max(0.1f, density) * 5.0f);

        // Page guides are passed with kind 0, sibling guides with kind 1;
        // the last argument marks start (-1), centre (0) or end (1).
        final float maxX = Math.max(0f, xRange);
        // Page guides are offered before sibling guides. Which candidate wins is up to the
        // accumulator.
        final SnapAccumulator xSnap = new SnapAccumulator();
        if (snapLeft || snapRight) {
            // When both left and right are flagged, the left edge is tested and takes the snap.
            // Top wins over bottom the same way below.
            final float edge = snapLeft ? snapped.left : snapped.right;
            OptionalModuleHelper.considerLeftRightSnap(xSnap, snapped, snapLeft, snapRight, edge,
                    pageBounds.left, pageBounds, threshold, 0, maxX, -1);
            OptionalModuleHelper.considerLeftRightSnap(xSnap, snapped, snapLeft, snapRight, edge,
                    pageBounds.centerX(), pageBounds, threshold, 0, maxX, 0);
            OptionalModuleHelper.considerLeftRightSnap(xSnap, snapped, snapLeft, snapRight, edge,
                    pageBounds.right, pageBounds, threshold, 0, maxX, 1);
            for (int i = 0; i < others.size(); i++) {
                final RectF other = others.get(i);
                if (other == null || other.isEmpty()) continue;
                OptionalModuleHelper.considerLeftRightSnap(xSnap, snapped, snapLeft, snapRight, edge,
                        other.left, pageBounds, threshold, 1, maxX, -1);
                OptionalModuleHelper.considerLeftRightSnap(xSnap, snapped, snapLeft, snapRight, edge,
                        other.centerX(), pageBounds, threshold, 1, maxX, 0);
                OptionalModuleHelper.considerLeftRightSnap(xSnap, snapped, snapLeft, snapRight, edge,
                        other.right, pageBounds, threshold, 1, maxX, 1);
            }
        }

        final float maxY = Math.max(0f, yRange);
        final SnapAccumulator ySnap = new SnapAccumulator();
        if (snapTop || snapBottom) {
            final float edge = snapTop ? snapped.top : snapped.bottom;
            OptionalModuleHelper.considerTopBottomSnap(ySnap, snapped, snapTop, snapBottom, edge,
                    pageBounds.top, pageBounds, threshold, 0, maxY, -1);
            OptionalModuleHelper.considerTopBottomSnap(ySnap, snapped, snapTop, snapBottom, edge,
                    pageBounds.centerY(), pageBounds, threshold, 0, maxY, 0);
            OptionalModuleHelper.considerTopBottomSnap(ySnap, snapped, snapTop, snapBottom, edge,
                    pageBounds.bottom, pageBounds, threshold, 0, maxY, 1);
            for (int i = 0; i < others.size(); i++) {
                final RectF other = others.get(i);
                if (other == null || other.isEmpty()) continue;
                OptionalModuleHelper.considerTopBottomSnap(ySnap, snapped, snapTop, snapBottom, edge,
                        other.top, pageBounds, threshold, 1, maxY, -1);
                OptionalModuleHelper.considerTopBottomSnap(ySnap, snapped, snapTop, snapBottom, edge,
                        other.centerY(), pageBounds, threshold, 1, maxY, 0);
                OptionalModuleHelper.considerTopBottomSnap(ySnap, snapped, snapTop, snapBottom, edge,
                        other.bottom, pageBounds, threshold, 1, maxY, 1);
            }
        }

        final boolean snappedX = xSnap.found;
        if (snappedX) {
            if (snapLeft) {
                snapped.left = xSnap.bestTarget;
            } else if (snapRight) {
                snapped.right = xSnap.bestTarget;
            }
        }
        final boolean snappedY = ySnap.found;
        if (snappedY) {
            if (snapTop) {
                snapped.top = ySnap.bestTarget;
            } else if (snapBottom) {
                snapped.bottom = ySnap.bestTarget;
            }
        }
        return new SnapResult(snapped, snappedX, snappedY,
                snappedX ? xSnap.bestTarget : Float.NaN,
                snappedY ? ySnap.bestTarget : Float.NaN,
                snappedX ? xSnap.bestGuide : 0,
                snappedY ? ySnap.bestGuide : 0);
    }

    /**
     * Grows a view-space rect downwards so the laid-out text fits, then
     * clamps it to the view bounds. Only the height changes.
     */
    public RectF fitToTextHeight(RectF rcF) {
        final RectF fitted = new RectF(rcF);
        if (!DocumentIdCodec.isUsable(rcF)) return fitted;

        final TextBlock tb = state.activeBlock;
        if (tb != null && tb.hasText()) {
            // The style must be on textPaint before layoutText and the metrics below read it.
            textMeasurer.applyBlockStyle(tb,
                    getViewTransform().getScale());
        } else {
            // New text entry: use the default text style.
            textMeasurer.applyDefaultTextStyle(getDisplayedView2());
        }

        layoutText(rcF);
        final ArrayList lines = (ArrayList) textLines.primary;

        // Step 1: Estimate single-line height from font metrics.
        final float density = textMeasurer.density();
        final float leading = density * 2.0f;
        final Paint.FontMetrics fm = textMeasurer.textPaint.getFontMetrics();
        final float lineHeight = fm.descent - fm.ascent;

        // Step 2: Set minimum height with padding for empty content
        final float minH = Math.max(
                density * 16.0f
                , lineHeight + 2 * leading
        );

        // Step 3: Measure content height from the last laid-out line
        float contentH;
        // With no lines, the content ends at the top, so the minimum height below decides.
        if (lines.size() == 0) {
            contentH = rcF.top;
        } else {
            final EditRect lastLine = (EditRect) CollectionUtils.getNthFromEnd(1, lines);
            final float lastLineBottom = lastLine.b + leading;
            contentH = lastLineBottom;
        }
        // Before clamping, the result is at least minH tall.
        contentH = Math.max(rcF.top + minH, contentH);

        // Step 4: Apply height fit to bottom edge
        fitted.bottom = contentH;

        // Step 5: Clamp to view bounds
        final RectF viewBounds = getViewBounds();
        // Only top and bottom are clamped. Left and right pass through unchanged.
        if (fitted.top < viewBounds.top) {
            fitted.top = viewBounds.top;
        }
        if (fitted.bottom < fitted.top + minH) {
            fitted.bottom = fitted.top + minH;
        }

        // Step 6: Ensure clamped bottom doesn't exceed viewBounds
        if (fitted.bottom > viewBounds.bottom) {
            fitted.bottom = viewBounds.bottom;
        }

        // Step 7: Recompute top edge if bottom was clamped
        if (fitted.bottom < fitted.top + minH) {
            // The top moves up no further than the view top. In a view shorter than minH, the
            // result ends up shorter than minH.
            fitted.top = Math.max(viewBounds.top, fitted.bottom - minH);
        }

        return fitted;
    }

    /**
     * Edit frame of a text block; returns {@code fallback} unless the
     * block has text and the edit state is loading.
     */
    public RectF getEditBounds(TextBlock b, RectF baseRect,
                               RectF fallback) {
        if (b == null || !b.hasText()) return fallback;

        final boolean manual = state.isLoading;
        final boolean rotated = state.needsLayout;
        // While loading with a layout pending, a non-empty blockRect keeps the fallback. Otherwise
        // the source and temp rects are merged over it.
        if (manual && rotated) {
            return state.isLoading && state.needsLayout &&
                    !state.blockRect.isEmpty()
                    ? fallback : unionWithHandles(baseRect, fallback);
        }

        if (!manual) return fallback;

        RectF eb = fitToTextHeight(baseRect);

        // Grow the frame by the leading on every edge.
        final float pad = -textMeasurer.density() * 2.0f;
        eb.inset(pad, pad);
        return eb;
    }

    /**
     * Cuts the part of the page back buffer under {@code vr} into a bitmap,
     * cached per block kind, layer and rect. {@code sourceRegion} receives
     * the captured region.
     */
    public Bitmap captureSnapshot(TextBlock b, RectF vr,
                                  RectF sourceRegion) {
        if (b == null) return null;
        final int a = b.type;
        final int layer = b.blockIndex;
        if (vr == null || vr.isEmpty()) return null;
        // A cache hit needs the same block kind, the same layer and an exactly equal rect. Any
        // change captures again.
        if (snapshot != null && !snapshot.isRecycled() &&
                cachedLayer == layer &&
                cachedKind == a &&
                lastRect.equals(vr)) {
            sourceRegion.set(snapshotRect);
            return snapshot;
        }

        final RectF capturedSourceVr = new RectF();
        Bitmap bmp = null;

        final ReaderGestureHandler host = (ReaderGestureHandler) context.payload;
        final View v = host.getDisplayedView();
        if (v instanceof PdfPageView) {
            final PdfPageView pv = (PdfPageView) v;
            if (!vr.isEmpty() && pv.pageSize != null && pv.pageScale != 0f) {
                final Bitmap back = pv.backBuffer;
                if (back != null && !back.isRecycled()
                        && !pv.reloadPaused) {
                    final int bw = Math.min(back.getWidth(),
                            pv.pageSize.x);
                    final int bh = Math.min(back.getHeight(),
                            pv.pageSize.y);
                    // The rect is scaled into back-buffer pixels, grown by 2 px and rounded
                    // outward, then clamped to the buffer and the page size. For example, at scale
                    // 1.5 a left of 10 gives floor(13) = 13 and a right of 50 gives ceil(77) = 77.
                    final int l = Math.max(0, (int) Math.floor(
                            vr.left * pv.pageScale - 2));
                    final int t = Math.max(0, (int) Math.floor(
                            vr.top * pv.pageScale - 2));
                    final int r = Math.min(bw, (int) Math.ceil(
                            vr.right * pv.pageScale + 2));
                    final int bo = Math.min(bh, (int) Math.ceil(
                            vr.bottom * pv.pageScale + 2));
                    if (r > l && bo > t) {
                        try {
                            bmp = Bitmap.createBitmap(
                                    pv.backBuffer, l, t, r - l, bo - t);
                            // The region reported back is the clamped pixel rect in vr's units, so
                            // it can extend past vr. For example, 13 / 1.5 ≈ 8.67.
                            capturedSourceVr.set(l / pv.pageScale,
                                    t / pv.pageScale,
                                    r / pv.pageScale,
                                    bo / pv.pageScale);
                        } catch (RuntimeException ignored) {
                            // Bitmap.createBitmap throws when the region does not fit the source.
                            // That case counts as no capture.
                            bmp = null;
                        }
                    }
                }
            }
        }

        if (bmp != null && !capturedSourceVr.isEmpty()) {
            // A successful capture replaces the cache; a failed one keeps it.
            if (snapshot != null && !snapshot.isRecycled()) {
                snapshot.recycle();
            }
            snapshot = bmp;
            cachedLayer = layer;
            cachedKind = a;
            lastRect.set(vr);
            snapshotRect.set(capturedSourceVr);
            sourceRegion.set(snapshotRect);
            return bmp;
        }
        // A failed capture returns null even when a cached entry exists. That entry stays for a
        // later exact hit.
        return null;
    }

    /**
     * Applies a drag by view deltas: moves the selected blocks together,
     * moves, resizes (handles 0..7) or rotates (handle 8) the active block,
     * or moves/resizes the default padding or margin rect.
     */
    public void onDrag(float dx, float dy) {
        final View view = getDisplayedView2();
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        final float density = textMeasurer.density();
        final RectF viewBounds = getViewBounds();

        // offsetX/offsetY accumulate the delta of the whole gesture. Each branch below rebuilds
        // from the drag-start rect (interactionBounds) plus this total, so a snap in one frame
        // does not shift the frames after it.
        state.offsetX += dx;
        state.offsetY += dy;

        // Multi-block translate: the union of the selection is moved,
        // clamped and snapped, then every block is offset from its start rect.
        if (state.hasMultipleBlocks() && state.lineStart == -1) {
            final List<TextBlock> stack = state.undoStack;
            final List<RectF> base = state.pendingRects;
            final List<TextBlock> sel = state.selectedBlocks;

            // Start rects are captured once per gesture, index-aligned with the selection. A
            // change in selection size captures them again.
            if (state.clipRect.isEmpty() || base.size() != sel.size()) {
                state.clipRect.set(state.selectionBounds);
                base.clear();
                for (int i = 0; i < sel.size(); i++) {
                    final TextBlock b = sel.get(i);
                    base.add(b == null ? null : new RectF(b.bounds));
                }
            }
            // Empty selection bounds leave nothing to move.
            if (state.clipRect.isEmpty() || base.size() != sel.size()) {
                return;
            }

            final RectF stored = getViewTransform()
                    .mapRect(state.clipRect);
            stored.offset(state.offsetX, state.offsetY);
            DocumentIdCodec.clampRect(stored, viewBounds);

            final ArrayList<RectF> others = new ArrayList<>();
            for (int i = 0; i < stack.size(); i++) {
                final TextBlock b = stack.get(i);
                if (b == null || sel.contains(b)) continue;
                final RectF rv = getRectInView(b);
                if (DocumentIdCodec.isUsable(rv)) others.add(rv);
            }
            final SnapResult sr = OptionalModuleHelper.snapRectToGuides(
                    stored, viewBounds, others, density
            );
            stored.set(sr.bounds);
            applySnap(sr);

            final RectF mapped = getViewTransform().unmapRect(stored);
            // The delta is taken in page space between the snapped union and its start rect, then
            // added to each block's start rect. This keeps the blocks' positions relative to each
            // other.
            final float ddx = mapped.left - state.clipRect.left;
            final float ddy = mapped.top - state.clipRect.top;
            final ArrayList<TextBlock> snapshot = new ArrayList<>(sel);
            for (int i = 0; i < snapshot.size(); i++) {
                final TextBlock b = snapshot.get(i);
                final RectF bb = base.get(i);
                if (b == null || bb == null) continue;
                b.bounds.set(bb);
                b.bounds.offset(ddx, ddy);
            }
            state.setSelection(snapshot);
            return;
        }

        if (state.activeBlock != null) {
            getRectInView(
                    state.activeBlock);
            if (state.clipRect.isEmpty()) {
                state.clipRect.set(state.activeBlock.bounds);
            }

            TextBlock b = state.activeBlock;
            RectF stored;
            // lineStart -1 is a move, 8 is the rotation handle, and 0..7 are the resize handles
            // decoded below.
            if (state.lineStart == -1) {
                stored = getViewTransform()
                        .mapRect(state.clipRect);
                stored.offset(state.offsetX, state.offsetY);
                DocumentIdCodec.clampRect(stored, viewBounds);
                // All other text boxes on the page, for edge snap
                final ArrayList<RectF> allOthers =
                        collectOtherRects(
                                state.activeBlock);
                final SnapResult sr = OptionalModuleHelper.snapRectToGuides(
                        stored, viewBounds, allOthers,
                        density
                );
                stored.set(sr.bounds);
                applySnap(sr);
            } else if (b.isRotated()
                    && state.lineStart == 8) {
                // Rotation handle: rotates the block matrix around the
                // centre of the drag-start bounds, snapping to 15° steps.
                if (!b.isRotated()) return;
                RectF savedRect = b.bounds;
                if (state.clipRect.isEmpty()) state.clipRect.set(savedRect);

                // First frame of the gesture: capture the start matrix,
                // anchor and reference angles.
                if (!state.caretActive) {
                    final Matrix baseMatrix = b.matrix != null
                            ? new Matrix(b.matrix)
                            : GeometryUtils.matrixForRect(state.clipRect);
                    state.baseMatrix.set(baseMatrix);
                    state.currentMatrix.set(baseMatrix);
                    state.transform = b.anchor;
                    final float[] vals = new float[9];
                    baseMatrix.getValues(vals);
                    // dragStartY holds the start matrix's own rotation, read from its scale-x and
                    // skew-y entries. dragStartX holds the angle from the start-rect centre to the
                    // touch-down point. Every later frame measures against both.
                    state.dragStartY = GeometryUtils.normalizeDegrees((float) Math.toDegrees(
                            Math.atan2(vals[Matrix.MSKEW_Y], vals[Matrix.MSCALE_X])));
                    RectF mappedSaved = getViewTransform().mapRect(state.clipRect);
                    float startGizmoCx = state.downX;
                    float startGizmoCy = state.lineSpacing;
                    float mappedSavedCx = mappedSaved.centerX();
                    state.dragStartX = GeometryUtils.normalizeDegrees((float) Math.toDegrees(
                            Math.atan2(startGizmoCy - mappedSaved.centerY(),
                                    startGizmoCx - mappedSavedCx)));
                    state.caretActive = true;
                }

                RectF mapped = getViewTransform().mapRect(state.clipRect);
                float handleViewX = state.marginLeft + dx;
                float handleViewY = state.marginTop + dy;
                float mappedCx = mapped.centerX();
                // The finger angle is measured from the centre of the drag-start rect to
                // touchX/touchY plus this frame's delta, relative to the touch-down angle. It is
                // wrapped into [-180, 180] so that crossing the ±180° line does not read as almost
                // a full turn.
                float dragDelta = (GeometryUtils.normalizeDegrees((float) Math.toDegrees(Math.atan2(
                        handleViewY - mapped.centerY(),
                        handleViewX - mappedCx))) - state.dragStartX) % 360f;
                if (dragDelta > 180f) dragDelta -= 360f;
                if (dragDelta < -180f) dragDelta += 360f;

                // Snap to the nearest 15° step within 2°, or 3° on multiples of 45°.
                final float target = GeometryUtils.normalizeDegrees(state.dragStartY + dragDelta);
                // Example: a target of 44° rounds to a step of 45°, is 1° off and lies on a 45°
                // multiple, so the 3° tolerance snaps it to 45°. A target of 27.5° rounds to 30°,
                // is 2.5° off and gets only 2° tolerance, so it stays 27.5°.
                final float step = GeometryUtils.normalizeDegrees(Math.round(target / 15f) * 15f);
                float diff = Math.abs(target - step) % 360f;
                if (diff > 180f) diff = 360f - diff;
                final float mod45 = step % 45f;
                final float tolerance = Math.abs(mod45) < 0.001f
                        || Math.abs(mod45 - 45f) < 0.001f ? 3f : 2f;
                final AngleValue snapped = diff <= tolerance
                        ? new AngleValue(step)
                        : new AngleValue(target);

                // Rotation relative to the start matrix, in [-180, 180].
                float delta = (snapped.degrees - state.dragStartY) % 360f;
                if (delta > 180f) delta -= 360f;
                if (delta < -180f) delta += 360f;

                float cx = state.clipRect.centerX();
                float cy = state.clipRect.centerY();
                Matrix abs = new Matrix(state.baseMatrix == null
                        ? new Matrix()
                        : state.baseMatrix);
                // The rotation is applied in page space to a copy of the start matrix, around the
                // start-rect centre. Each frame rebuilds from the same base, so frames do not
                // compound.
                abs.postRotate(delta, cx, cy);

                state.currentMatrix.set(abs);
                b.matrix = new Matrix(abs);

                if (hasFlagSet(b)) {
                    // Anchor path: bounds stay at the start rect, the
                    // anchor is rebased onto the rotated matrix.
                    savedRect.set(state.clipRect);
                    final Anchor startAnchor = state.transform;
                    b.anchor = startAnchor.rebase(startAnchor.reference, abs);
                    // Returning here skips the page-rect update below, which would overwrite the
                    // restored bounds.
                    state.bumpGeneration();
                    return;
                }
                // Bounds path: bounds follow the rotated matrix.
                RectF bbox = GeometryUtils.boundsOf(abs);
                if (DocumentIdCodec.isUsable(bbox)) savedRect.set(bbox);
                state.bumpGeneration();
                return;
            } else {
                if (state.clipRect.isEmpty()) state.clipRect.set(state.activeBlock.bounds);
                // Resize path — lineStart in 0..7.
                final RectF initialRect = getViewTransform().mapRect(state.clipRect);
                RectF startView = new RectF(initialRect);
                if (state.activeBlock.isRotated()) {
                    // Edge handles of rotated blocks move only their own
                    // edges, then get constrained to the view bounds.
                    if (DocumentIdCodec.isEdgeHandle(state.lineStart)) {
                        final RectF before = new RectF(startView);
                        if (DocumentIdCodec.affectsLeft(state.lineStart)) startView.left += state.offsetX;
                        if (DocumentIdCodec.affectsRight(state.lineStart)) startView.right += state.offsetX;
                        if (DocumentIdCodec.affectsTop(state.lineStart)) startView.top += state.offsetY;
                        if (DocumentIdCodec.affectsBottom(state.lineStart)) startView.bottom += state.offsetY;
                        DocumentIdCodec.normalizeEdges(startView, before, state.lineStart);
                        DocumentIdCodec.applyHandleConstraint(startView, before,
                                state.lineStart, viewBounds);
                    } else {
                        DocumentIdCodec.applyCornerDrag(startView, state.lineStart, state.offsetX, state.offsetY, density, viewBounds);
                    }
                } else {
                    DocumentIdCodec.applyCornerDrag(startView,
                            state.lineStart, state.offsetX, state.offsetY, density, viewBounds);
                }
                // Read from these flags, the handles run clockwise: 0 top-left, 1 top, 2
                // top-right, 3 right, 4 bottom-right, 5 bottom, 6 bottom-left, 7 left.
                final boolean snapLeft = state.lineStart == 0
                        || state.lineStart == 7 || state.lineStart == 6;
                final boolean snapRight = state.lineStart == 2
                        || state.lineStart == 3 || state.lineStart == 4;
                final boolean snapTop = state.lineStart == 0
                        || state.lineStart == 1 || state.lineStart == 2;
                final boolean snapBottom = state.lineStart == 6
                        || state.lineStart == 5 || state.lineStart == 4;
                SnapResult sr = computeSnap(startView, viewBounds, density,
                        snapLeft, snapRight, snapTop, snapBottom);
                // When both axes snap, keep only the axis with the closer snap.
                if (state.activeBlock.isRotated()
                        && DocumentIdCodec.isEdgeHandle(state.lineStart)
                        && sr.snappedX && sr.snappedY) {
                    // The distances compare the dragged edges with the guides found. Example: 3 px
                    // off in x and 5 px off in y keeps only the x snap.
                    final float excessX = Math.abs((state.lineStart == 0
                            || state.lineStart == 7
                            || state.lineStart == 6
                            ? startView.left
                            : startView.right) - sr.snapX);
                    final float excessY = Math.abs((state.lineStart == 0
                            || state.lineStart == 1
                            || state.lineStart == 2
                            ? startView.top
                            : startView.bottom) - sr.snapY);
                    // Ties keep the horizontal snap.
                    if (excessX <= excessY) {
                        boolean l = state.lineStart == 0
                                || state.lineStart == 7
                                || state.lineStart == 6;
                        boolean r = state.lineStart == 2
                                || state.lineStart == 3
                                || state.lineStart == 4;
                        sr = computeSnap(startView, viewBounds, density, l, r, false, false);
                    } else {
                        boolean t = state.lineStart == 0
                                || state.lineStart == 1
                                || state.lineStart == 2;
                        boolean bottom = state.lineStart == 6
                                || state.lineStart == 5
                                || state.lineStart == 4;
                        sr = computeSnap(startView, viewBounds, density, false, false, t, bottom);
                    }
                }
                startView.set(sr.bounds);

                // After a snap on a rotated block, restore the aspect
                // ratio of the drag-start rect from the snapped side.
                if (state.activeBlock.isRotated()
                        && DocumentIdCodec.isEdgeHandle(state.lineStart)
                        && (sr.snappedX || sr.snappedY)) {
                    // A horizontal snap sets the width and derives the height from the start
                    // aspect. For example, width 120 at aspect 2 gives height 60. A vertical snap
                    // works the other way round.
                    if (sr.snappedX) {
                        final int lineStart = state.lineStart;
                        final float gAspect = DocumentIdCodec.aspectRatio(initialRect);
                        final float w = Math.max(0.0001f, startView.width());
                        final float h = w / gAspect;
                        DocumentIdCodec.resizeToAspect(startView,
                                initialRect, lineStart, w, h);
                    } else {
                        final int lineStart = state.lineStart;
                        final float gAspect = DocumentIdCodec.aspectRatio(initialRect);
                        final float h = Math.max(0.0001f, startView.height());
                        final float w = gAspect * h;
                        DocumentIdCodec.resizeToAspect(startView,
                                initialRect, lineStart, w, h);
                    }
                    // The restored size can cross the view bounds again, so the handle constraint
                    // is applied a second time.
                    DocumentIdCodec.applyHandleConstraint(startView,
                            initialRect, state.lineStart, viewBounds);
                }
                // sr may be the single-axis result, so only the kept axis reaches the edit state.
                applySnap(sr);
                stored = startView;
            }

            RectF tc = getViewTransform().unmapRect(stored);
            // An unusable page rect leaves the block unchanged for this frame.
            if (!DocumentIdCodec.isUsable(tc)) return;

            // Rotated block moved: translate the start matrix by the
            // page-space delta.
            if (b.isRotated() && state.lineStart == -1) {
                if (b.matrix != null) {
                    final float dTcX = tc.left - state.clipRect.left;
                    final float dTcY = tc.top - state.clipRect.top;
                    if (!state.caretActive) {
                        state.baseMatrix.set(b.matrix);
                        state.transform = b.anchor;
                        state.caretActive = true;
                    }
                    final Matrix displayMat = new Matrix(state.baseMatrix);
                    // The translation is added to the start matrix, not to the current one,
                    // because dTcX/dTcY already hold the total since the gesture began.
                    displayMat.postTranslate(dTcX, dTcY);
                    b.matrix = displayMat;
                    if (hasFlagSet(b)) {
                        b.bounds.set(tc);
                        b.anchor = state.transform.remap(displayMat, state.clipRect, tc);
                        return;
                    }
                    // Without an anchor, the bounds become the box around the moved matrix, or the
                    // plain rect when that box is unusable.
                    RectF displayBbox = GeometryUtils.boundsOf(displayMat);
                    if (DocumentIdCodec.isUsable(displayBbox)) {
                        b.bounds.set(displayBbox);
                        return;
                    }
                    b.bounds.set(tc);
                    return;
                }
            }

            // Rotated block with an active anchor resized: scale the start
            // matrix from the start rect onto the new rect.
            if (b.isRotated() && state.activeBlock.matrix != null
                    && hasFlagSet(b)) {
                if (!state.caretActive) {
                    state.baseMatrix.set(state.activeBlock.matrix);
                    state.transform = b.anchor;
                    state.caretActive = true;
                }
                final Matrix mSsc = new Matrix();
                // FILL scales each axis on its own. For example, a 100x50 start rect resized to
                // 200x50 doubles x and keeps y. This scaling follows the start matrix.
                mSsc.setRectToRect(state.clipRect, tc,
                        Matrix.ScaleToFit.FILL);
                final Matrix displayMat = new Matrix(state.baseMatrix);
                displayMat.postConcat(mSsc);
                b.matrix = displayMat;
                b.bounds.set(tc);
                b.anchor = state.transform.remap(displayMat, state.clipRect, tc);
                return;
            }
            b.bounds.set(tc);

        }  else {
            // No active block: drag the default padding or margin rect,
            // which are stored as fractions of the view.
            RectF csBaseRect;
            if (state.caretOffset == 2) {
                csBaseRect = state.defaultPaddingRect;
            } else {
                csBaseRect = state.defaultMarginRect;
            }
            // The default rects are fractions of the view, so the deltas are too. For example, dx
            // 25 on a 1000 px wide view moves the rect by 0.025.
            final float tcdXF = dx / view.getWidth();
            final float tcdYF = dy / view.getHeight();
            if (state.lineStart == -1) {
                state.bumpGeneration();
                csBaseRect.offset(tcdXF, tcdYF);
                DocumentIdCodec.clampToPage(csBaseRect);
            } else {
                state.bumpGeneration();
                if (state.caretOffset == 2) {
                    final int handleId = state.lineStart;
                    if (DocumentIdCodec.isEdgeHandle(handleId)) {
                        final RectF before = new RectF(csBaseRect);
                        if (DocumentIdCodec.affectsLeft(handleId)) csBaseRect.left += tcdXF;
                        if (DocumentIdCodec.affectsRight(handleId)) csBaseRect.right += tcdXF;
                        if (DocumentIdCodec.affectsTop(handleId)) csBaseRect.top += tcdYF;
                        if (DocumentIdCodec.affectsBottom(handleId)) csBaseRect.bottom += tcdYF;
                        DocumentIdCodec.normalizeEdges(csBaseRect, before, handleId);
                        // Padding edge drags stay between 2% and 98% of the view on each axis.
                        final RectF paddingDragBounds = new RectF(
                                0.02f, 0.02f, 0.98f, 0.98f);
                        DocumentIdCodec.applyHandleConstraint(csBaseRect,
                                before, handleId, paddingDragBounds);
                        return;
                    }
                    DocumentIdCodec.applyHandleDelta(tcdXF, tcdYF, state.lineStart, csBaseRect);
                } else {
                    DocumentIdCodec.applyHandleDelta(tcdXF, tcdYF, state.lineStart, csBaseRect);
                }
            }
        }
    }

    /**
     * Returns the bounding rect for {@code b} in view space.
     */
    public RectF getRectInView(TextBlock b) {
        if (b == null) return new RectF();
        return getViewTransform().mapRect(b.bounds);
    }

    /** Reusable-buffer variant of {@link #getRectInView}. */
    public void getBoundsInto(TextBlock b, RectF out) {
        if (b == null) {
            out.setEmpty();
            return;
        }
        getViewTransform().mapRectInto(b.bounds, out);
    }

    public void getPaddedBounds(TextBlock b, RectF out) {
        getBoundsInto(b, out);
        // Blocks without text, and unusable rects, are returned as mapped, without padding.
        if (!DocumentIdCodec.isUsable(out) || b != null && !b.hasText()) return;

        if (b != null && b.hasText()) {
            // Ensure the frame is at least one line tall: the style's line
            // height, or 1.2 times the font size (12 when unset).
            final TextStyle s = b.style;
            float lhView;
            final float vs = getViewTransform().getScale();
            if (s != null && s.lineHeight > 0f) {
                lhView = s.lineHeight * vs;
            } else {
                float ptFill = (s != null && s.fontSize > 0f)
                        ? s.fontSize : 12f;
                lhView = ptFill * 1.2f * vs;
            }
            // Example: font size 10 at view scale 2 gives a line height of 24. A 20 px frame grows
            // to 24 around its centre. Taller frames are never shrunk.
            if (lhView > out.height()) {
                final float cy = out.centerY();
                out.top = cy - lhView / 2f;
                out.bottom = cy + lhView / 2f;
            }
        }

        // Grow by the leading on every edge.
        final float pad = -textMeasurer.density() * 2.0f;
        out.inset(pad, pad);
    }

    /**
     * Lays out the edited text into {@link #textLines} for the given frame.
     */
    public void layoutText(RectF rcF) {
        final Paint p = textMeasurer.textPaint;
        final String txt = state.textBuffer.toString();
        final float lh = getLineHeight();
        final float ps = textMeasurer.textPaint.getTextSize();
        final int a = getTextAlignment();

        textLines.layoutText(rcF, p, txt, lh, ps, a);
    }

    /**
     * Caret index on the line {@code dir} lines away from the one holding
     * {@code from}, closest to the caret's horizontal position.
     */
    public int getCursorOffset(int from, int dir) {
        // The layout is refreshed so the line rects match the current text and style.
        refreshLayout();
        final ArrayList lines = (ArrayList) textLines.primary;
        final Paint paint = textMeasurer.textPaint;
        final String base = state.textBuffer.toString();

        if (lines.size() == 0) {
            return from;
        }

        int curLine = ViewDragUtils.findRangeIndex(from, lines);

        int targetLine = curLine + dir;
        // Moving above the first line goes to index 0. Moving below the last line goes to the text
        // length.
        if (targetLine < 0) return 0;
        if (targetLine >= lines.size()) return base.length();

        RectF curSpan = ViewDragUtils.measureTextRange(lines, paint, base, from);
        float curX = curSpan.left;

        EditRect targetLineRect = (EditRect) lines.get(targetLine);
        if (curX <= targetLineRect.l) {
            return targetLineRect.start;
        }

        // Returns the first index whose glyph midpoint lies right of the caret x. For example,
        // with 10 px glyphs from a line left of 0, the midpoints are 5, 15, 25…, so a caret x of
        // 14 returns startIndex + 1.
        for (int i = targetLineRect.start; i < targetLineRect.end; i++) {
            float mid = targetLineRect.l
                    + (paint.measureText(base, targetLineRect.start, i)
                    + paint.measureText(base, targetLineRect.start, i + 1)) * 0.5f;
            if (curX < mid) {
                return i;
            }
        }
        return targetLineRect.end;
    }

    /**
     * Caret rect for {@code index} in the current layout.
     */
    public RectF getCharBounds(int index) {
        refreshLayout();
        return ViewDragUtils.measureTextRange(
                (ArrayList) textLines.primary, textMeasurer.textPaint,
                state.textBuffer.toString(), index);
    }

    /**
     * Recycles the cached snapshot and resets its cache key.
     */
    public void clearCache() {
        if (snapshot != null && !snapshot.isRecycled()) {
            snapshot.recycle();
        }
        snapshot = null;
        lastRect.setEmpty();
        snapshotRect.setEmpty();
        // The -1 keys and empty rects make the next capture miss the cache.
        cachedLayer = -1;
        cachedKind = -1;
    }

    /**
     * Line height for the current style: the active block's line scale
     * times the view scale, else 1.05 times the font height.
     */
    public float getLineHeight() {
        final TextBlock b = state.activeBlock;
        if (b != null && b.style != null && b.style.lineHeight > 0f) {
            return b.style.lineHeight * getViewTransform().getScale();
        }
        final Paint.FontMetrics fm = textMeasurer.textPaint.getFontMetrics();
        // Example: ascent -20 and descent 5 give 1.05 × 25 = 26.25.
        return 1.05f * (fm.descent - fm.ascent);
    }

    public int getTextAlignment() {
        // Default 0 while loading or without a block style.
        if (state.isLoading) return 0;
        final TextBlock b = state.activeBlock;
        return b != null && b.style != null ? b.style.alignment : 0;
    }

    /**
     * View-space frame of the active text block, or of the default margin
     * rect fitted to the text when there is no active block.
     */
    public RectF getContentBounds() {
        if (state.activeBlock != null
                && state.activeBlock.hasText()) {
            RectF viewRc = getRectInView(
                    state.activeBlock);
            if (state.isLoading
                    && state.needsLayout) {
                RectF fitted = new RectF();
                getPaddedBounds(state.activeBlock, fitted);
                return state.isLoading && state.needsLayout &&
                        !state.blockRect.isEmpty() ? fitted :
                        unionWithHandles(viewRc, fitted);
            }
            return state.isLoading ? fitToTextHeight(viewRc) : viewRc;
        }
        return fitToTextHeight(toViewRect(
                state.defaultMarginRect));
    }

    /**
     * Draws the default padding rect and the default margin rect when no
     * block is active.
     */
    public void draw(Canvas c) {
        if (hasSecondaryRect()) {
            final RectF vPadRect = toViewRect(
                    state.defaultPaddingRect);
            final EditState rendererState = selectionRenderer.state;
            // The padding rect is drawn highlighted, with handles, only in edit mode 2.
            selectionRenderer.drawSelection(c, vPadRect,
                    rendererState.editState == 2, true);
            if (rendererState.editState == 2) {
                selectionRenderer.textDrawer.drawHandles(
                        c, vPadRect, 2);
            }
        }
        if (hasPrimaryRect()) {
            final RectF vRegionRect = fitToTextHeight(
                    toViewRect(state.defaultMarginRect));
            selectionRenderer.drawBlock(c,
                    vRegionRect, vRegionRect);
        }
    }

    /**
     * Fits the bounds to the text. With an active block the source rect is
     * copied into its bounds; otherwise the default margin rect gets the
     * height of the laid-out text. Returns true when something changed.
     */
    public boolean fitBoundsToText() {
        final boolean hasActive = state.activeBlock != null;
        if (hasActive) {
            if (!state.activeBlock.hasText()
                    || !state.needsLayout) return false;
            if (!state.hasHighlight) return false;
            RectF sc = new RectF(
                    state.sourceRect);
            if (!DocumentIdCodec.isUsable(sc)) return false;
            // Nothing to do when the bounds already match within 0.5.
            RectF ibActive = state.activeBlock.bounds;
            // The 0.5 tolerance keeps rounding noise from rewriting the bounds and logging.
            if (Math.abs(ibActive.left - sc.left) <= 0.5f
                    && Math.abs(ibActive.top - sc.top) <= 0.5f
                    && Math.abs(ibActive.right - sc.right) <= 0.5f
                    && Math.abs(ibActive.bottom - sc.bottom) <= 0.5f) {
                return false;
            }
            state.activeBlock.bounds.set(sc);
            Logger2.log(
                    "fitTextBounds native page=" + sc.toShortString());
            return true;
        }
        RectF contentRc = toViewRect(state.defaultMarginRect);
        if (!DocumentIdCodec.isUsable(contentRc)) return false;
        View v = getDisplayedView2();
        textMeasurer.applyDefaultTextStyle(v);
        RectF fitted = fitToTextHeight(contentRc);
        final float leading = textMeasurer.density();
        // Height changes up to one density unit are ignored, for example 3 px at density 3.
        if (Math.abs(fitted.bottom - contentRc.bottom)
                <= leading) return false;
        if (v == null
                || v.getWidth() == 0 || v.getHeight() == 0) return false;
        // View space back to fractions of the view.
        state.defaultMarginRect.set(
                (fitted.left - v.getLeft()) / v.getWidth(),
                (fitted.top - v.getTop()) / v.getHeight(),
                (fitted.right - v.getLeft()) / v.getWidth(),
                (fitted.bottom - v.getTop()) / v.getHeight());
        DocumentIdCodec.clampToPage(state.defaultMarginRect);
        return true;
    }

    /**
     * True when no block is active, the edit mode is 2 and a text layer exists.
     */
    public boolean hasSecondaryRect() {
        return state.activeBlock == null
                && state.editState == 2
                && state.selectedText != null;
    }

    /**
     * True when no block is active, the edit mode is 1 and the state is
     * drawing or loading.
     */
    public boolean hasPrimaryRect() {
        return state.activeBlock == null &&
                state.editState == 1 &&
                (state.isFocused || state.isLoading);
    }

    /**
     * Hit-test: 2 for a rotated block or the padding rect, 1 for another
     * block or the margin rect, 0 for nothing.
     */
    public int getHitHandle(float vx, float vy) {
        TextBlock deleteCandidate = findShapeAt(vx, vy, null);
        if (deleteCandidate != null) {
            return deleteCandidate.isRotated() ? 2 : 1;
        }
        // Block hits win over the default rects. At most one of hasPrimaryRect and
        // hasSecondaryRect holds, since they need edit modes 1 and 2.
        if (hasPrimaryRect()
                && FlagUtils.hasFlag(state.pageLayoutMode, 1)
                && toViewRect(
                        state.defaultMarginRect).contains(vx, vy)) {
            return 1;
        }
        if (hasSecondaryRect()
                && FlagUtils.hasFlag(state.pageLayoutMode, 2)
                && toViewRect(
                        state.defaultPaddingRect).contains(vx, vy)) {
            return 2;
        }
        return 0;
    }

    /**
     * Hit-tests view-space coordinates against the blocks of the current
     * page, first exactly and then with a small tolerance.
     */
    public TextBlock findShapeAt(float vx, float vy,
                                 TextBlock exclude) {
        int pageIdx = context.getCurrentPageIndex();
        // Only the page the edit state belongs to is hit-tested.
        if (pageIdx < 0 || state.pageIndex != pageIdx) return null;
        float pad = textMeasurer.density() * 3f;
        TextBlock hit = hitTestShapes(vx, vy, 0f, exclude);
        if (hit != null) return hit;
        // exclude does not skip that block. It is passed as preferAfter, so the next block under
        // the point is returned, wrapping back to the topmost.
        return hitTestShapes(vx, vy, pad, exclude);
    }

    /**
     * Topmost visible block under the point; with {@code preferAfter} set,
     * the next hit below it, wrapping to the topmost hit.
     */
    public TextBlock hitTestShapes(
            float vx, float vy, float expand, TextBlock preferAfter) {
        boolean pastPreferred = preferAfter == null;
        TextBlock down = null;
        // The walk starts at the end of undoStack, so later blocks count as topmost.
        for (int i = state.undoStack.size() - 1; i >= 0; i--) {
            TextBlock b = (TextBlock) state.undoStack.get(i);
            // Rotated blocks use visibility flag 2, all others flag 1.
            if (!FlagUtils.hasFlag(state.pageLayoutMode, b.isRotated() ? 2 : 1)) continue;
            RectF rc = getRectInView(b);
            if (expand > 0f) rc.inset(-expand, -expand);
            if (!rc.contains(vx, vy)) continue;

            // Example: with hits A (topmost), B and C, a preferAfter of B returns C. A preferAfter
            // of C, or one not under the point, returns A.
            if (down == null) down = b;
            if (pastPreferred) return b;
            if (b == preferAfter) {
                pastPreferred = true;
            }
        }
        // Without preferAfter, a miss returns null.
        return preferAfter == null ? null : down;
    }

    /** Cached page-to-view mapper, rebuilt when view, zoom or source scale change. */
    public CoordinateMapper getViewTransform() {
        View view = getDisplayedView2();
        float zoom = context.getPageWidth();
        float ds = 1.0f;
        View v = ((ReaderGestureHandler) context.payload).getDisplayedView();
        if (v instanceof PdfPageView) {
            ds = ((PdfPageView) v).getDirectEditorSourceScale();
        }

        // The mapper is rebuilt when the view object, page width or source scale changes. Floats
        // are compared exactly, so any change rebuilds.
        if (viewTransform == null
                || cachedView != view
                || cachedZoom != zoom
                || cachedEditorScale != ds) {
            viewTransform = new CoordinateMapper(view, zoom, ds);
            cachedView = view;
            cachedZoom = zoom;
            cachedEditorScale = ds;
        }
        return viewTransform;
    }
    public CoordinateMapper viewTransform;
    public View cachedView;
    public float cachedZoom;
    public float cachedEditorScale;

    /**
     * The mapped source rect (replacing {@code b}) united with the mapped
     * temp rect, each grown by the leading; {@code a} when nothing usable
     * results.
     */
    public RectF unionWithHandles(RectF a, RectF b) {
        float mtSlop = textMeasurer.density() * 2f;
        // b is only the starting value. A usable mapped source rect replaces it and a usable temp
        // rect is united in, each grown by 2 dp.
        RectF viewBounds = new RectF(b);
        if (state.hasHighlight) {
            RectF viewCandidate = getViewTransform().mapRect(state.sourceRect);
            if (DocumentIdCodec.isUsable(viewCandidate)) {
                viewCandidate.inset(-mtSlop, -mtSlop);
                viewBounds.set(viewCandidate);
            }
        }
        if (state.hasGeometry) {
            RectF tempRect = getViewTransform().mapRect(state.tempRect);
            if (DocumentIdCodec.isUsable(tempRect)) {
                tempRect.inset(-mtSlop, -mtSlop);
                viewBounds.union(tempRect);
            }
        }
        // a comes back only when the result is unusable.
        return DocumentIdCodec.isUsable(viewBounds) ? viewBounds : a;
    }

    public RectF getViewBounds() {
        View view = getDisplayedView2();
        if (view == null) return new RectF();
        return new RectF(view.getLeft(), view.getTop(),
                view.getRight(), view.getBottom());
    }

    public RectF mapToView(RectF content) {
        return getViewTransform().mapRect(content);
    }

    public float getScale() {
        return getViewTransform().getScale();
    }

    public View getDisplayedView2() {
        return ((ReaderGestureHandler) context.payload).getDisplayedView();
    }

    /**
     * Reloads the text style onto {@link #textMeasurer} (the active block's
     * when there is one) and lays out the text for the content frame.
     */
    public void refreshLayout() {
        final RectF rect = getContentBounds();
        final View v = getDisplayedView2();
        // The default style goes on first so the active block's style overrides it.
        textMeasurer.applyDefaultTextStyle(v);
        final TextBlock b = state.activeBlock;
        if (b != null) {
            textMeasurer.applyBlockStyle(b, getViewTransform().getScale());
        }
        layoutText(rect);
    }

}
