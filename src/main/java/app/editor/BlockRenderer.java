/*
 * Draws the block being edited onto the view canvas: its text line by line, the selection frame
 * with up to eight resize handles, a rotation knob, and prerendered bitmaps standing in for the
 * block while it is moved or resized. All drawing reads the shared EditState and maps page
 * rectangles to view coordinates through TextEditOverlay. drawBlock lays out and draws the live
 * text, any ResizeController overlay and the frame. drawCachedBitmap and drawBlockBitmap instead
 * paste a bitmap, returning true only when one was pasted. The scratch rectangles are reused
 * across calls and hold meaningful values only during a call.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;

import app.pdf.render.ReaderGestureHandler;
import app.text.TextSelectionHelper;
import app.util3.BlockHintPainter;
import blocks.GlyphRun;
import blocks.TextBlock;
import codec.DocumentIdCodec;
import logging.Logger2;
import app.resize.ResizeController;

public final class BlockRenderer {
    public final EditState state;
    public final EditorPaints style;
    public final TextEditOverlay layoutHelper;
    public final BlockHintPainter textDrawer;
    public final TextSelectionHelper handleDrawer;
    /**
     * Assigned from outside and optional; while null, drawBlock skips drawing it.
     */
    public ResizeController overlay;

    /**
     * When true, the area behind a moved block is drawn with the bitmap in shadowPaint; when
     * false, a flat scrimPaint rectangle is drawn there.
     */
    public boolean useHighQuality;
    /**
     * Starts at -1 so the first logDrawText call always logs.
     */
    public int lastTextLength = -1;

    public final float[] pointBuffer = new float[2];
    /**
     * Bitmap filtering smooths bitmaps drawn scaled into a destination rectangle.
     */
    public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public final RectF tmpClip = new RectF();
    public final RectF tmpBounds = new RectF();
    public final RectF tmpFrame = new RectF();
    public final RectF tmpMapped = new RectF();

    public BlockRenderer(ReaderGestureHandler view, EditState state, EditorPaints style,
                         TextEditOverlay layoutHelper) {
        this.state = state;
        this.style = style;
        this.layoutHelper = layoutHelper;
        this.textDrawer = new BlockHintPainter(view, state, style);
        this.handleDrawer = new TextSelectionHelper(state, style, layoutHelper);
    }

    /**
     * Layout runs first so the logged line count and the drawn lines match the current text; the
     * overlay and frame are drawn after the text so they stay on top.
     */
    public final void drawBlock(Canvas canvas, RectF offscreenRect, RectF clipRect) {
        layoutHelper.layoutText(offscreenRect);
        logDrawText(offscreenRect);
        drawTextLines(canvas, offscreenRect, false, true);

        ResizeController overlay = this.overlay;
        if (overlay != null) {
            overlay.draw(canvas);
        }

        EditState st = state;
        // Handles are drawn only in edit state 1; in any other state the frame uses the dashed
        // paint.
        drawSelection(canvas, clipRect, st.editState == 1, true);
        if (st.editState == 1 && !st.isLoading) {
            textDrawer.draw(canvas, clipRect, 1);
        }
    }

    /**
     * Maps src linearly from the ref rectangle into dst; ref needs a non-zero width and height, or
     * the scale is infinite or NaN. Example: ref 0,0,100,100, dst 10,10,60,60 gives a scale of
     * 0.5, so src 20,40,60,80 becomes 20,30,40,50.
     */
    public static void mapRect(RectF src, RectF ref, RectF dst, RectF out) {
        float scaleX = dst.width() / ref.width();
        float scaleY = dst.height() / ref.height();
        out.set(dst.left + (src.left - ref.left) * scaleX,
                dst.top + (src.top - ref.top) * scaleY,
                dst.left + (src.right - ref.left) * scaleX,
                dst.top + (src.bottom - ref.top) * scaleY);
    }

    /**
     * Draws nothing while the state is modified; otherwise the frame, and the handles only when
     * both hasSelection and drawHandles are true.
     */
    public final void drawSelection(Canvas canvas, RectF bounds, boolean hasSelection, boolean drawHandles) {
        if (state.modified) return;
        canvas.drawRect(bounds, hasSelection ? style.selectionStrokePaint : style.dashPaint);
        if (!hasSelection || !drawHandles) return;

        // Handles have a radius of 4 density units, so 11 pixels at density 2.75; each visible
        // handle is filled with the accent and then outlined.
        float handleRadius = 4.0f * style.density();
        for (int handleIndex = 0; handleIndex < 8; handleIndex++) {
            // The codec decides per handle index whether it is shown for these bounds, so small
            // frames may get fewer than eight handles.
            if (!DocumentIdCodec.isHandleVisible(bounds, handleIndex, style.density())) {
                continue;
            }
            float[] point = DocumentIdCodec.handlePoint(bounds, handleIndex);
            canvas.drawCircle(point[0], point[1], handleRadius, style.accentFillPaint);
            canvas.drawCircle(point[0], point[1], handleRadius, style.selectionStrokePaint);
        }
    }

    /**
     * Pastes the preview bitmap of a block with a substituted font while its text is pending. The
     * bitmap path is taken only when the live bounds differ from the effective rectangle by more
     * than 0.35 in width or height; a match within that tolerance returns false.
     */
    public final boolean drawCachedBitmap(Canvas canvas, RectF offscreenRect) {
        EditState st = state;
        TextBlock block = st.activeBlock;
        RectF previewRect = st.previewRect;
        if (block == null || !block.hasSubstitutedFont() || st.pendingText == null) return false;
        // cachedPageA must equal the block index and cachedPageB the page index, or the cached
        // preview belongs to another block.
        if (st.cachedPageA != block.blockIndex || st.cachedPageB != block.pageIndex) return false;
        RectF effectiveRect = getEffectiveRect();
        if (effectiveRect.isEmpty()) return false;

        RectF bounds = block.bounds;
        boolean liveSizeMatches =
                Math.abs(bounds.width() - effectiveRect.width()) <= 0.35f
                        && Math.abs(bounds.height() - effectiveRect.height()) <= 0.35f;
        if (!liveSizeMatches) {
            // A pending width more than 20 units off rejects the bitmap at once; it is used only
            // when the difference is at most 6, a live bitmap exists and the preview rectangle is
            // non-empty. Example: pending width 100 with bounds width 104 goes on; with 110 it
            // returns false.
            float widthDiff = Math.abs(st.pendingWidth - bounds.width());
            if (widthDiff > 20.0f) return false;

            Bitmap cached = st.previewBitmap;
            boolean hasBitmap = cached != null && !cached.isRecycled();
            if (!(widthDiff <= 6.0f && hasBitmap && !previewRect.isEmpty())) {
                return false;
            }

            TextEditOverlay layout = layoutHelper;
            float scale = layout.getScale();
            RectF mapped = layout.mapToView(previewRect);
            // The preview is usable only if it was made at a scale close to the current zoom and
            // its pixel size equals the mapped rectangle, so it can be drawn unscaled at
            // whole-pixel coordinates.
            boolean scaleOk = app.util5.AppUtils.isAspectRatioClose(
                    st.pendingOffset, scale);
            boolean sizeOk = scaleOk && app.util5.AppUtils.isPixelAlignedRectOfSize(
                    cached.getWidth(), cached.getHeight(), mapped);
            if (!scaleOk || !sizeOk) {
                return false;
            }

            canvas.drawBitmap(cached, Math.round(mapped.left), Math.round(mapped.top),
                    style.nearestBitmapPaint);
            // The frame encloses both the offscreen rectangle and the pasted preview, so neither
            // sticks out of it.
            RectF combined = new RectF(offscreenRect);
            combined.union(mapped);
            drawSelection(canvas, combined, st.editState == 1, true);
            if (st.editState == 1 && !st.isLoading) {
                textDrawer.draw(canvas, combined, 1);
            }
            return true;
        }
        return false;
    }

    /**
     * Draws nothing while the state is modified; otherwise a line from handle point 1 to a knob 28
     * density units above the top edge, for example at y 244 for top 300 and density 2.
     */
    public final void drawRotateHandle(Canvas canvas, RectF bounds) {
        if (state.modified) return;
        float[] corner = DocumentIdCodec.handlePoint(bounds, 1);
        EditorPaints style = this.style;
        float density = style.density();
        Paint p = style.selectionStrokePaint;
        // The rotation knob sits centred above the block's top edge.
        float handleX = bounds.centerX();
        float handleY = bounds.top - density * 28.0f;
        float[] handle = { handleX, handleY };

        float radius = 4.0f * style.density();
        canvas.drawLine(corner[0], corner[1], handle[0], handle[1], p);
        canvas.drawCircle(handle[0], handle[1], radius, style.accentFillPaint);
        canvas.drawCircle(handle[0], handle[1], radius, p);
    }

    /**
     * Draws the text clipped to offscreenRect, then the caret and selection. Lines whose range is
     * reversed or runs past the text are skipped. Each line is drawn in grapheme segments from the
     * line's left edge, x advancing by each segment's measured width, so a segment can carry its
     * own style: three 10-pixel characters land at l, l+10 and l+20.
     */
    public final void drawTextLines(Canvas canvas, RectF offscreenRect,
                                    boolean inMagnifier, boolean showCaret) {
        canvas.save();
        canvas.clipRect(offscreenRect);
        TextEditOverlay layoutHelper = this.layoutHelper;
        ArrayList lines = (ArrayList) layoutHelper.textLines.primary;
        EditState st = state;
        GlyphRun[] runs = st.glyphRuns;
        float zoom = layoutHelper.getScale();
        String textString = st.textBuffer.toString();

        for (int i = 0; i < lines.size(); i++) {
            EditRect line = (EditRect) lines.get(i);
            if (line.start > line.end || line.end > textString.length()) {
                continue;
            }

            float xOffset;
            float drawStart;
            // Without glyph runs the whole line takes the block's text style.
            if (runs == null || runs.length == 0) {
                drawStart = line.l;
                int spanStart = line.start;
                while (spanStart < line.end) {
                    int spanEnd =
                            EditorPaints.nextGraphemeBoundary(spanStart, line.end, textString);
                    // Forces progress when no later boundary is reported, so the loop always ends.
                    if (spanEnd <= spanStart) {
                        spanEnd = line.end;
                    }

                    style.applyBlockTextStyle(st.activeBlock,
                            zoom, textString, spanStart, spanEnd);
                    canvas.drawText(textString, spanStart, spanEnd, drawStart,
                            line.baseline, style.textPaint);
                    drawStart += style.textPaint.measureText(textString,
                            spanStart, spanEnd);
                    spanStart = spanEnd;
                }
            } else {
                xOffset = line.l;
                int pos = line.start;
                while (pos < line.end) {
                    GlyphRun run = null;
                    // Linear search; the first run covering the position wins if runs overlap.
                    for (GlyphRun item : runs) {
                        if (pos >= item.start && pos < item.end) {
                            run = item;
                            break;
                        }
                    }
                    // A segment ends at the end of its run or of the line, whichever comes first;
                    // text outside every run falls back to the block style.
                    int runEnd = line.end;
                    if (run != null && run.end < runEnd) {
                        runEnd = run.end;
                    }
                    if (runEnd <= pos) runEnd = line.end;

                    if (run != null) {
                        int spanStart = pos;
                        while (spanStart < runEnd) {
                            int spanEnd = EditorPaints.nextGraphemeBoundary(spanStart, runEnd,
                                    textString);
                            if (spanEnd <= spanStart) {
                                spanEnd = runEnd;
                            }
                            style.applyRunStyle(run, zoom, textString,
                                    spanStart, spanEnd);
                            canvas.drawText(textString, spanStart, spanEnd,
                                    xOffset, line.baseline, style.textPaint);
                            xOffset += style.textPaint.measureText(textString,
                                    spanStart, spanEnd);
                            spanStart = spanEnd;
                        }
                    } else {
                        int spanStart = pos;
                        while (spanStart < runEnd) {
                            int spanEnd = EditorPaints.nextGraphemeBoundary(spanStart, runEnd,
                                    textString);
                            if (spanEnd <= spanStart) {
                                spanEnd = runEnd;
                            }
                            style.applyBlockTextStyle(st.activeBlock, zoom,
                                    textString, spanStart, spanEnd);
                            canvas.drawText(textString, spanStart, spanEnd,
                                    xOffset, line.baseline, style.textPaint);
                            xOffset += style.textPaint.measureText(textString,
                                    spanStart, spanEnd);
                            spanStart = spanEnd;
                        }
                    }
                    pos = runEnd;
                }
            }
        }

        TextSelectionHelper handleDrawer = this.handleDrawer;
        // The caret is drawn only when showCaret, isLoading and isVisible are all true, and the
        // text is laid out again after it.
        if (showCaret && st.isLoading && st.isVisible) {
            handleDrawer.drawCaret(canvas);
            layoutHelper.layoutText(offscreenRect);
        }
        if (st.isLoading && st.showSelection && st.selectionState.isDistinct()) {
            // The selection highlight uses the mapped selection rectangle, except inside the
            // magnifier or when there is none; then selectionBounds derives one from
            // offscreenRect.
            handleDrawer.drawSelectionHighlight(canvas, !inMagnifier && st.hasSelectionRect()
                    ? layoutHelper.mapToView(st.selectionRect())
                    : handleDrawer.selectionBounds(offscreenRect));
        }

        // Pairs with the save at the top, dropping the clip to offscreenRect.
        canvas.restore();
    }

    /**
     * Logs only when the text length changed since the last log, so an edit that keeps the length,
     * such as replacing one character, logs nothing.
     */
    public final void logDrawText(RectF offscreenRect) {
        int prevLen = lastTextLength;
        EditState st = state;
        SpannableStringBuilder text = st.textBuffer;
        SpannableStringBuilder textBuffer = st.textBuffer;
        if (prevLen == text.length()) return;

        lastTextLength = textBuffer.length();
        Logger2.log("drawTextBlock textLen=" + textBuffer.length()
                + " lines=" + ((ArrayList<?>) layoutHelper.textLines.primary).size()
                + " caret=" + st.textPosition
                + " editing=" + st.isLoading
                + " rect=" + offscreenRect.toShortString());
    }

    /**
     * Finds the vertical ink extent of a line by applying each segment's style and taking the
     * highest top and lowest bottom from getTextBounds, relative to the baseline. Example:
     * segments with top -20, bottom 5 and top -15, bottom 8 give -20 and 8. Returns false for an
     * empty line; out needs room for two values, and textPaint keeps the last segment's style.
     */
    public final boolean measureTextHeight(EditRect line, float zoom, float[] out) {
        EditState st = state;
        String textString = st.textBuffer.toString();
        int end = Math.min(line.end, textString.length());
        if (line.start >= end) return false;

        GlyphRun[] runs = st.glyphRuns;
        Rect bounds = new Rect();
        boolean any = false;
        float top = 0.0f;
        float bottom = 0.0f;
        int pos = line.start;
        while (pos < end) {
            GlyphRun run = null;
            if (runs != null && runs.length > 0) {
                for (GlyphRun item : runs) {
                    if (pos >= item.start && pos < item.end) {
                        run = item;
                        break;
                    }
                }
            }

            int runEnd = end;
            if (run != null && run.end < runEnd) {
                runEnd = run.end;
            }
            if (runEnd <= pos) runEnd = end;
            if (run != null) {
                style.applyRunStyle(run, zoom, textString, pos, runEnd);
            } else {
                style.applyBlockTextStyle(st.activeBlock,
                        zoom, textString, pos, runEnd);
            }

            style.textPaint.getTextBounds(textString, pos, runEnd, bounds);
            if (!any || bounds.top < top) top = bounds.top;
            if (!any || bounds.bottom > bottom) bottom = bounds.bottom;
            any = true;
            pos = runEnd;
        }

        if (!any) return false;
        out[0] = top;
        out[1] = bottom;
        return true;
    }

    /**
     * Returns the shared tmpSource, so the next call overwrites the result; callers that need it
     * longer copy it, as drawBlockBitmap does into tmpTarget.
     */
    public final RectF getEffectiveRect() {
        EditState st = state;
        RectF blockRect = st.blockRect;
        RectF clipRect = st.clipRect;
        RectF result = tmpSource;
        app.util4.AppUtils.copyRectOrFallback(
                blockRect, clipRect, st.hasSelection, result);
        return result;
    }

    /**
     * Works only while the cached bitmaps belong to this block's page (cacheVersion equal to the
     * page index) and the block is found in the undo stack; otherwise it draws nothing.
     */
    public final void drawOtherBitmaps(Canvas canvas, TextBlock block,
                                       RectF offscreenRect) {
        int pageIndex = block.pageIndex;
        EditState st = state;
        int cachedPage = st.cacheVersion;
        ArrayList cacheKeys = st.runCache;
        ArrayList outgoingBlocks = st.undoStack;
        if (cachedPage != pageIndex) return;

        TextBlock sourceBlock = null;
        int sourceIndex = -1;
        for (int i = 0; i < outgoingBlocks.size(); i++) {
            TextBlock outgoing = (TextBlock) outgoingBlocks.get(i);
            if (outgoing != null && outgoing.blockIndex == block.blockIndex && outgoing.pageIndex == pageIndex) {
                sourceBlock = outgoing;
                sourceIndex = i;
                break;
            }
        }
        if (sourceBlock == null) return;

        // Redraw cached bitmaps of blocks stacked above this one so they stay on top.
        for (int i = sourceIndex + 1; i < outgoingBlocks.size(); i++) {
            TextBlock outgoing = (TextBlock) outgoingBlocks.get(i);
            if (outgoing == null) continue;

            // runCache, bitmapCache and rectCache are read as parallel lists by the same index k:
            // a block index, its bitmap and its page rectangle.
            for (int k = 0; k < cacheKeys.size(); k++) {
                if (((Integer) cacheKeys.get(k)).intValue() != outgoing.blockIndex) {
                    continue;
                }
                Bitmap bitmap = (Bitmap) st.bitmapCache.get(k);
                if (bitmap == null || bitmap.isRecycled()) {
                    // Only the first cache entry for a block is looked at; a missing or recycled
                    // bitmap skips that block.
                    break;
                }
                RectF offscreen = (RectF) st.rectCache.get(k);
                RectF mapped = layoutHelper.mapToView(offscreen);
                if (DocumentIdCodec.isDrawable(mapped)
                        && RectF.intersects(mapped, offscreenRect)) {
                    canvas.save();
                    canvas.clipRect(offscreenRect);
                    // Drawn clipped to offscreenRect and only where it overlaps it, so stacked
                    // blocks cover just the part shared with the edited block.
                    canvas.drawBitmap(bitmap, null, mapped, bitmapPaint);
                    canvas.restore();
                }
                break;
            }
        }
    }

    /**
     * Scratch rectangles reused between calls; tmpSource backs the result of getEffectiveRect.
     */
    public final RectF tmpSource = new RectF();
    public final RectF tmpTarget = new RectF();
    public final RectF tmpBlockRect = new RectF();
    public final RectF tmpHandleRect = new RectF();
    public final RectF tmpScreenRect = new RectF();
    public final Rect tmpRect = new Rect();

    /**
     * Pastes a bitmap of the block at its live bounds while it is moved or resized. With a valid
     * layout bitmap of nearly the same size it uses that; if another block on the page overlaps
     * the target it pastes nothing and returns false; otherwise it captures a snapshot of the
     * target area. Blocks stacked above are redrawn over each paste.
     */
    public final boolean drawBlockBitmap(Canvas canvas, TextBlock block) {
        RectF clipBounds = getEffectiveRect();
        RectF target = tmpTarget;
        target.set(clipBounds);
        if (target.isEmpty()
                || target.width() <= 0.0f
                || target.height() <= 0.0f) {
            return false;
        }

        RectF liveRect = block.bounds;
        EditState st = state;
        RectF displayRect = st.clipRect;
        ArrayList outgoingBlocks = st.undoStack;
        RectF currentBounds = st.layoutRect;
        // The block's clip rectangle is preferred; when empty, the effective rectangle stands in.
        RectF sourceRect = displayRect.isEmpty() ? target : st.clipRect;
        RectF targetRect = tmpBlockRect;
        targetRect.set(sourceRect);
        // True when a selection is active and the live bounds moved away from targetRect by more
        // than 0.35 on any edge: left 100 against 100.3 does not count, against 101 it does.
        boolean hasSelectionOverlay = st.hasSelection && liveRect != null
                && !targetRect.isEmpty()
                && !liveRect.isEmpty()
                && (Math.abs(liveRect.left - targetRect.left) > 0.35f
                || Math.abs(liveRect.top - targetRect.top) > 0.35f
                || Math.abs(liveRect.right - targetRect.right) > 0.35f
                || Math.abs(liveRect.bottom - targetRect.bottom)
                > 0.35f);

        boolean currentLayoutValid = st.isLayoutValid(block);
        EditorPaints style = this.style;
        TextEditOverlay layoutHelper = this.layoutHelper;
        // The layout bitmap is reused only if its layout is valid and its size is within 1 unit of
        // the live bounds in both width and height.
        if (currentLayoutValid && Math.abs(currentBounds.width()
                - liveRect.width()) < 1.0f
                && Math.abs(currentBounds.height()
                - liveRect.height()) < 1.0f) {
            RectF mapped = layoutHelper.mapToView(liveRect);
            if (DocumentIdCodec.isDrawable(mapped)) {
                // The underlay at the block's earlier place is drawn before the block bitmap, so
                // the moved block paints over it.
                if (hasSelectionOverlay) {
                    RectF boosted = layoutHelper.mapToView(targetRect);
                    if (DocumentIdCodec.isDrawable(boosted)) {
                        if (useHighQuality) {
                            canvas.drawBitmap(st.layoutBitmap, null, boosted,
                                    style.shadowPaint);
                        } else {
                            canvas.drawRect(boosted, style.scrimPaint);
                        }
                        drawOtherBitmaps(canvas, block, boosted);
                    }
                }

                canvas.drawBitmap(st.layoutBitmap, null, mapped, bitmapPaint);
                drawOtherBitmaps(canvas, block, mapped);
                return true;
            }
        }

        // A snapshot of the target would also hold parts of any other block on the same page
        // overlapping it, so that case draws no bitmap and returns false, drawing only the scrim
        // when needed.
        for (int i = 0; i < outgoingBlocks.size(); i++) {
            TextBlock other = (TextBlock) outgoingBlocks.get(i);
            if (other == null || other.pageIndex != block.pageIndex
                    || other.blockIndex == block.blockIndex) {
                continue;
            }
            if (RectF.intersects(other.bounds, target)) {
                if (hasSelectionOverlay && !useHighQuality) {
                    RectF scrim = layoutHelper.mapToView(targetRect);
                    if (DocumentIdCodec.isDrawable(scrim)) {
                        canvas.drawRect(scrim, style.scrimPaint);
                        drawOtherBitmaps(canvas, block, scrim);
                        return false;
                    }
                }
                return false;
            }
        }

        RectF sourceClip = tmpClip;
        Bitmap snapshot = layoutHelper.captureSnapshot(block, target,
                sourceClip);
        // The capture also reports in sourceClip which part of the target it covers; without it
        // there is nothing to paste.
        if (snapshot == null || sourceClip.isEmpty()) {
            return false;
        }

        RectF clippedBounds = new RectF();
        // Moves the captured part from target space into the live bounds: target 0,0,200,100 and
        // live 50,50,250,150 map sourceClip 0,0,100,100 to 50,50,150,150.
        mapRect(sourceClip, target, liveRect, clippedBounds);
        RectF cleanPasteRect = layoutHelper.mapToView(clippedBounds);
        if (!DocumentIdCodec.isDrawable(cleanPasteRect)) {
            return false;
        }

        if (hasSelectionOverlay) {
            RectF mappedSelection = new RectF();
            // The same captured part mapped into targetRect gives where the underlay is drawn.
            mapRect(sourceClip, target, targetRect, mappedSelection);
            RectF guardRect = layoutHelper.mapToView(mappedSelection);
            if (DocumentIdCodec.isDrawable(guardRect)) {
                if (useHighQuality) {
                    canvas.drawBitmap(snapshot, null, guardRect,
                            style.shadowPaint);
                    drawOtherBitmaps(canvas, block, guardRect);
                } else {
                    RectF fallbackSelection = layoutHelper.mapToView(targetRect);
                    if (DocumentIdCodec.isDrawable(fallbackSelection)) {
                        canvas.drawRect(fallbackSelection,
                                style.scrimPaint);
                        drawOtherBitmaps(canvas, block, fallbackSelection);
                    }
                }
            }
        }

        // The block bitmap is drawn after any underlay so it stays on top.
        canvas.drawBitmap(snapshot, null, cleanPasteRect,
                style.filterBitmapPaint);
        drawOtherBitmaps(canvas, block, cleanPasteRect);
        return true;
    }
}
