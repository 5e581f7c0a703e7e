/*
 * Turns canvas taps and touch-downs into editor actions on the shared EditState. handleTap lets
 * the current tool decide first: InsertText places a default text box at the tap and begins
 * editing, and InsertImage places a box fitted to the image aspect and, when an image path has
 * been picked, queues an InsertImageTask. Any other tool hit-tests blocks, then the handle under
 * the tap, and otherwise clears the selection. selectWordAt serves double taps in edited text,
 * applyBoundsToBlocks writes pending rects into the selected blocks, and handleTouchDown sends
 * presses to the page renderer while editing.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import java.io.File;
import java.text.BreakIterator;
import java.util.ArrayList;

import app.common.GeometryUtils;
import app.pdf.render.ReaderGestureHandler;
import app.jaldetro.engine.EzPdfEditorEngine;
import app.work.dispatch.TaskRunnable;
import blocks.TextBlock;
import codec.DocumentIdCodec;
import editor.input.EditMode;
import formatting.BlockFormatter;
import logging.Logger2;
import shared.TaggedHolder;
import ui.DeferredStep;

/**
 * Tap and touch-down dispatch for the document editor: hit-tests blocks, runs the
 * insert-text / insert-image tools and applies pending bounds to the selected blocks.
 */
public final class TapHandler {

// ── Gesture state ──
    public boolean canUndo;
    public boolean moveFlag;
    public boolean dragFlag;
    public boolean resizeFlag;
    public long lastTapTime;
    public float lastX;
    public float lastY;
    /** True while a press that began on a selection handle or a menu item is held. */
    public boolean selectionDragging;
    /** Set when the gesture in progress is to be dropped on its UP or CANCEL. */
    public boolean cancelPending;

    public final ReaderGestureHandler view;
    public final EditState editorState;
    public final TextEditOverlay hitTester;
    public final TextEditController editorController;
    public final MenuActionHandler engineHost;
    public final BlockEditController imageOps;
    public final BlockFormatter pageRenderer;
    public final TaskRunnable selectionHandler;
    public final DeferredStep textInputHost;
    /**
     * Run at the end of both insert-tool branches of handleTap.
     */
    public final ActionTask insertTextOps;

    public TapHandler(ReaderGestureHandler view, EditState es, TextEditOverlay layout,
               TextEditController controller, MenuActionHandler engineHost,
               BlockEditController imageOps, BlockFormatter pageRenderer,
               TaskRunnable selectionHandler, DeferredStep textInputHost,
               ActionTask insertTextOps) {
        this.view = view;
        this.editorState = es;
        this.hitTester = layout;
        this.editorController = controller;
        this.engineHost = engineHost;
        this.imageOps = imageOps;
        this.pageRenderer = pageRenderer;
        this.selectionHandler = selectionHandler;
        this.textInputHost = textInputHost;
        this.insertTextOps = insertTextOps;
    }

// ── Tap handling ──

    /** Single tap on the canvas — hit-tests blocks and dispatches. */
    public final void handleTap(float x, float y) {
        EditState state = editorState;
        Logger2.log("handleTap tool=" + state.mode + " x=" + x + " y=" + y
                + " hit=" + hitTester.getHitHandle(x, y)
                + " pageHit=" + BlockFormatter.describe(
                hitTester.findShapeAt(x, y, null))
                + " editing=" + state.isLoading);
        EditMode tool = state.mode;
        // InsertText: any edit is ended, the selection is cleared and the text is reset to empty,
        // then a default box is placed at the tap and editing begins there.
        if (tool == EditMode.InsertText) {
            editorController.endEdit(true, true);
            state.clearSelection();
            editorController.scheduleTextUpdate(0, "");
            state.isFocused = true;
            // defaultMarginRect is changed in place and holds coordinates normalized to the
            // displayed view. It is recomputed only when that view exists and has a non-zero size;
            // otherwise the previous rect is kept.
            RectF nr = state.defaultMarginRect;
            EditorPaints hitTest = hitTester.textMeasurer;
            View docView = hitTester.getDisplayedView2();
            if (docView != null && docView.getWidth() != 0 && docView.getHeight() != 0) {
                // Example with a 1000 x 2000 view and density 3: width = min(420, max(360, 300)) =
                // 360 and height = min(200, max(144, 120)) = 144. A tap at the view's horizontal
                // centre gives left 0.5 and right 0.86 before clampToPage.
                float density = hitTest.density();
                float dw = Math.min(docView.getWidth() * 0.42f,
                        Math.max(120f * density, docView.getWidth() * 0.30f));
                float dh = Math.min(docView.getHeight() * 0.10f,
                        Math.max(density * 48f, docView.getHeight() * 0.06f));
                float l = (x - docView.getLeft()) / docView.getWidth();
                float tp = (y - docView.getTop()) / docView.getHeight();
                nr.set(l, tp,
                        l + dw / docView.getWidth(),
                        tp + dh / docView.getHeight());
                DocumentIdCodec.clampToPage(nr);
                Logger2.log("placeTextRect px=" + dw + "x" + dh
                        + " normalized=" + nr.toShortString());
            }
            editorController.beginEditAt(x, y);
            insertTextOps.run();
            return;
        }
        if (tool == EditMode.InsertImage) {
            editorController.endEdit(true, true);
            state.clearSelection();
            // InsertImage: the box fits the picked aspect inside 58% of the view's width and 32%
            // of its height, starting from the widest box that fits.
            RectF nr = state.defaultPaddingRect;
            float ratio = state.pageAspect;
            EditorPaints hitTest = hitTester.textMeasurer;
            View docView = hitTester.getDisplayedView2();
            if (docView != null && docView.getWidth() != 0 && docView.getHeight() != 0) {
                float density = hitTest.density();
                // The aspect is clamped to [0.05, 20], so a zero ratio cannot make fitH infinite
                // and an extreme one cannot give a sliver.
                float safeRatio = Math.max(0.05f, Math.min(20.0f, ratio));
                float maxW = docView.getWidth() * 0.58f;
                float maxH = docView.getHeight() * 0.32f;
                float minW = Math.min(maxW, density * 120.0f);
                float minH = Math.min(maxH, density * 90.0f);
                float fitH = maxW / safeRatio;
                float dw;
                float boxH;
                if (fitH > maxH) {
                    dw = maxH * safeRatio;
                    boxH = maxH;
                } else {
                    dw = maxW;
                    boxH = fitH;
                }
                // Grow to the minimum width, then the minimum height, keeping the aspect
                // ratio inside the maximum box.
                if (dw < minW && maxW >= minW) {
                    dw = minW;
                    boxH = minW / safeRatio;
                    if (boxH > maxH) {
                        dw = maxH * safeRatio;
                        boxH = maxH;
                    }
                }
                // When reaching minH would need more than maxW, the box becomes maxW wide and fitH
                // tall instead.
                if (boxH < minH && maxH >= minH) {
                    float grownW = minH * safeRatio;
                    if (grownW > maxW) {
                        dw = maxW;
                        boxH = fitH;
                    } else {
                        dw = grownW;
                        boxH = minH;
                    }
                }
                float l = (x - docView.getLeft()) / docView.getWidth();
                float tp = (y - docView.getTop()) / docView.getHeight();
                nr.set(l, tp,
                        l + dw / docView.getWidth(),
                        tp + boxH / docView.getHeight());
                DocumentIdCodec.clampToPage(nr);
                Logger2.log("placeImageRect aspect=" + safeRatio
                        + " px=" + dw + "x" + boxH
                        + " normalized=" + nr.toShortString());
            }
            // editState is set to 2 whether or not an image is waiting.
            state.editState = 2;
            if (state.selectedText != null) {
                // Persist the picked image at the placed rect; the file is dropped if it cannot be scheduled.
                TaggedHolder documentSession = imageOps.docEngine;
                EditState imageState = imageOps.state;
                String path = imageState.selectedText;
                if (path != null && path.length() != 0) {
                    EzPdfEditorEngine engine = documentSession.getDocumentEditor();
                    if (engine == null) {
                        Logger2.log("persistInsertedImage no engine path=".concat(path));
                    } else {
                        int page = documentSession.getCurrentPageIndex();
                        TextEditOverlay overlay = imageOps.layout;
                        // The normalized rect goes to view coordinates, then to page coordinates,
                        // and the page rect becomes the image's matrix; bounds is a separate copy
                        // of that rect.
                        RectF viewRect = overlay.toViewRect(imageState.defaultPaddingRect);
                        RectF pageRect = overlay.getViewTransform().toPageRect(viewRect);
                        Matrix matrix = GeometryUtils.rectToMatrix(pageRect);
                        RectF bounds = new RectF(pageRect);
                        int insertId = imageState.imageInsertId;
                        // The picked path is consumed before enqueueing, so a later tap does not
                        // insert it again. pendingImagePath tracks the file being inserted, and
                        // pageAspect is reset to 1.3333334 for the next placement.
                        imageState.selectedText = null;
                        imageState.pendingImagePath = path;
                        imageState.pageAspect = 1.3333334f;
                        Logger2.log("persistInsertedImage start page=" + page + " path=" + path + " bounds="
                                + pageRect.toShortString());
                        if (!imageOps.scheduler.enqueue(
                                new InsertImageTask(imageOps, path, engine, page, matrix, insertId, pageRect, bounds),
                                true)) {
                            // If the task cannot be queued, pendingImagePath is cleared only while
                            // it still names this path, and the file is deleted; errors from the
                            // delete are ignored.
                            if (path.equals(imageState.pendingImagePath)) {
                                imageState.pendingImagePath = null;
                            }
                            try {
                                new File(path).delete();
                            } catch (Throwable ignored) {}
                        }
                    }
                } else {
                    Logger2.log("persistInsertedImage skip no path");
                }
            }
            insertTextOps.run();
            view.invalidate();
            return;
        }
        TextBlock hit = hitTester.findShapeAt(x, y, null);
        // A miss, or a hit on a block that is not editable, is retried with the active block
        // passed to findShapeAt.
        if (hit == null || !hit.isEditable()) {
            hit = hitTester.findShapeAt(x, y, hitTester.state.activeBlock);
        }
        if (hit != null) {
            boolean editing = state.isLoading;
            // commitPending is read before endEdit runs, so it reflects the focus and editing
            // flags as they were before the switch.
            boolean commitPending = editing && state.isFocused && state.activeBlock != hit;
            if (editing && state.activeBlock != hit) {
                // Moving to an editable block ends the edit with (false, false); moving to any
                // other block ends it with (true, false).
                if (hit.isEditable()) {
                    editorController.endEdit(false, false);
                } else {
                    editorController.endEdit(true, false);
                }
                if (commitPending) {
                    state.commitPendingText();
                }
            }
            // sameBlock is taken before selectBlock. A tap on the block that was last or already
            // active therefore starts editing even when no edit is running, while a first tap on
            // another block only selects it.
            boolean sameBlock = hit == state.lastBlock || hit == state.activeBlock;
            editorController.selectBlock(hit);
            if (hit.isEditable()) {
                if (state.isLoading || sameBlock)
                    editorController.beginEditAt(x, y);
            } else {
                editorController.endEdit(true, true);
            }
            // The cached bitmap is refreshed only for a single selected block that is not being
            // edited.
            if (!state.isLoading && state.activeBlock != null && !state.hasMultipleBlocks()) {
                imageOps.updateCachedBitmap();
            }
            view.invalidate();
            return;
        }
        int hitTarget = hitTester.getHitHandle(x, y);
        // Handle 1 starts editing at once while editing or when the state's grid is 1 x 1;
        // otherwise it only sets editState to 1. Handle 2 sets editState to 2, and any other
        // result just clears the selection.
        if (hitTarget == 1) {
            if (state.activeBlock != null) {
                editorController.endEdit(true, true);
            }
            state.clearSelection();
            if (state.isLoading || (state.columnCount == 1 && state.rowCount == 1)) {
                editorController.beginEditAt(x, y);
            } else {
                state.editState = 1;
            }
        } else if (hitTarget == 2) {
            editorController.endEdit(true, true);
            state.clearSelection();
            state.editState = 2;
        } else {
            editorController.endEdit(true, true);
            state.clearSelection();
        }
        view.invalidate();
        selectionHandler.run();
    }

/**
     * Ends the per-gesture drag state, so the next touch-down starts a fresh gesture.
     */
    public final void resetDrag() {
        moveFlag = false;
        dragFlag = false;
        resizeFlag = false;
        selectionDragging = false;
        cancelPending = false;
    }

    /**
     * Double tap in the edited text: selects the word under (x, y) the way the menu's select-all
     * selects everything (selection ends, caret at the end, the engine told). Returns false, and
     * changes nothing, when no text is being edited or there is no word at the point (space,
     * punctuation, empty text), so the tap counts as a single one.
     */
    public final boolean selectWordAt(float x, float y) {
        EditState state = editorState;
        CharSequence text = state.textBuffer;
        if (!state.isLoading || text.length() == 0) {
            return false;
        }
        // The caret index is clamped to [0, length]; the probe below maps index length to length -
        // 1, so charAt stays in range.
        int index = Math.max(0, Math.min(editorController.caretIndexAt(x, y), text.length()));
        BreakIterator words = BreakIterator.getWordInstance();
        words.setText(text.toString());
        // A caret at a word's end still selects that word.
        int probe = index == text.length()
                || (index > 0 && !Character.isLetterOrDigit(text.charAt(index))
                        && Character.isLetterOrDigit(text.charAt(index - 1)))
                ? index - 1 : index;
        // Example with "hello world": a tap on the space gives index 5. charAt(5) is not a letter
        // but charAt(4) is, so probe is 4; following(4) returns 5 and previous() returns 0, which
        // selects "hello".
        int end = words.following(probe);
        int start = words.previous();
        if (start == BreakIterator.DONE || end == BreakIterator.DONE || start >= end) {
            return false;
        }
        // The word iterator also returns runs of spaces or punctuation; this scan rejects any span
        // without a letter or digit.
        boolean hasWordChar = false;
        for (int i = start; i < end && !hasWordChar; i++) {
            hasWordChar = Character.isLetterOrDigit(text.charAt(i));
        }
        if (!hasWordChar) {
            return false;
        }
        // symbol and freq receive the word's start and end, and textPosition receives the end,
        // before the SelectionTask is queued.
        state.selectionState.symbol = start;
        state.selectionState.freq = end;
        state.textPosition = end;
        editorController.taskQueue.enqueue(new SelectionTask(editorController, start, end), true);
        editorController.updateSelectionRange();
        editorController.flushCursorOverlay();
        view.invalidate();
        return true;
    }

// ── Bounds ──

    public final void applyBoundsToBlocks() {
        EditState es = editorState;
        ArrayList<RectF> pageRects = es.pendingRects;
        ArrayList<TextBlock> pageBlocks = es.selectedBlocks;
        RectF cr = es.clipRect;
        // An empty clipRect means nothing is pending, and no block changes.
        if (cr.isEmpty()) {
            return;
        }
        // Rects pair with blocks by index only when the two lists are the same size, and a null on
        // either side skips that pair. With a size mismatch the code falls through, and the active
        // block alone takes clipRect.
        if (es.hasMultipleBlocks() && pageRects.size() == pageBlocks.size()) {
            for (int i = 0; i < pageBlocks.size(); i++) {
                TextBlock block = pageBlocks.get(i);
                RectF pageRect = pageRects.get(i);
                if (block != null && pageRect != null) {
                    block.bounds.set(pageRect);
                }
            }
            return;
        }
        TextBlock active = es.activeBlock;
        if (active != null) {
            active.bounds.set(cr);
            // With caretActive, the active block's matrix takes the values of baseMatrix; a block
            // without a matrix is left alone.
            if (es.caretActive) {
                Matrix m = es.activeBlock.matrix;
                if (m != null) {
                    m.set(es.baseMatrix);
                }
            }
        }
    }

    /** Hit-testing for touch-down. */
    public final boolean handleTouchDown(float x, float y) {
        EditState es = editorState;
        // While text is being edited, every touch-down goes to the page renderer.
        if (es.isLoading) {
            return pageRenderer.onTouchDown(x, y);
        }
        TextBlock hit = hitTester.findShapeAt(x, y, null);
        // Otherwise only a press on handle 1 over an editable block selects that block, starts
        // editing and hands the touch to the renderer; every other press returns false.
        if (hitTester.getHitHandle(x, y) == 1 && hit != null && hit.isEditable()) {
            editorController.selectBlock(hit);
            editorController.beginEditAt(x, y);
            return pageRenderer.onTouchDown(x, y);
        }
        return false;
    }
}
