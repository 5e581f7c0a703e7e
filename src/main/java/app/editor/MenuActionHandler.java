/*
 * Turns numbered context-menu actions on the selected blocks of a PDF page into edits: start text
 * editing, duplicate, delete, rotate an image, change layer order, align or distribute several
 * blocks, or edit one block's geometry in a dialog. Actions that change the document through the
 * engine are wrapped in task objects and handed to the TextEditQueue. Align and distribute instead
 * change block bounds in place, redraw, and pass the old and new bounds to the
 * TextSelectionHelper. All paths read the shared EditState: activeBlock for single-block actions,
 * selectedBlocks for alignment, undoStack for layer order, and generation for duplicate and
 * delete.
 */
package app.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import formatting.BlockFormatter;
import app.common.GeometryUtils;
import app.geometry.RectOrderComparator;
import app.pdf.render.ReaderGestureHandler;
import app.pdf.render2.CallbackHolder;
import app.jaldetro.engine.EzPdfEditorEngine;
import shared.TaggedHolder;
import app.text.TextSelectionHelper;
import app.ui.host.MultiHostAdapter;
import app.util3.CollectionUtils;
import app.work.dispatch.TaskRunnable;
import actions.BlockActions;
import hashing.HashCombiner;
import blocks.TextBlock;
import logging.Logger2;
import app.rect.RectUtils;

/**
 * Holds collaborators that the two constructors fill differently; later code casts several Object
 * fields back to the concrete type it needs.
 */
public final class MenuActionHandler {
    /**
     * Builds a one-line log label from the block's hashed type, block index, page index and
     * bounds, or "block=none" for null; bounds must be non-null or toShortString throws.
     */
    public static String describeBlock(TextBlock block) {
        if (block == null) {
            return "block=none";
        }
        return "block=" + HashCombiner.hashOf(block.type) + '#' + block.blockIndex
                + " page=" + block.pageIndex
                + " bounds=" + block.bounds.toShortString();
    }
    /**
     * Returns a copy of the bounds of the first block on the page whose blockIndex matches, so
     * callers can change it without touching the block; any exception from the engine or the cast
     * ends the search with null.
     */
    public static RectF findBlockBounds(EzPdfEditorEngine engine, int page, int index) {
        try {
            // The engine result is cast to ArrayList; a null list or another type throws and is
            // caught below.
            for (TextBlock block : (ArrayList<TextBlock>) engine.getPageBlocks(page)) {
                if (block == null) {
                    continue;
                }
                RectF bounds = block.bounds;
                if (block.blockIndex == index && bounds != null) {
                    return new RectF(bounds);
                }
            }
        } catch (Throwable ignored) {
        }
        // Reached when no block matches, when the only matching blocks have null bounds, or when
        // the lookup threw.
        return null;
    }
    /**
     * Redraw target for every change; also gives the Context for toasts.
     */
    public final ReaderGestureHandler view;
    public final TaggedHolder document;
    /**
     * Selection and layer state shared with the helpers built in the second constructor.
     */
    public final EditState state;
    public final Object blockGeometry;
    /**
     * Background queue for engine edits; enqueue reports whether the task was accepted, which only
     * reorderSelectedBlock checks.
     */
    public final TextEditQueue executor;
    public final CallbackHolder dispatcher;
    public final BlockFormatter blockFormatter;
    public final Object layerOrder;
    public final Object undoHistory;
    public final Object propertyDialogs;
    /**
     * Receives beginEditAt for action 1.
     */
    public final TextEditController canvasCallback;

    /**
     * Takes ready-made helpers for blockGeometry, layerOrder and undoHistory and builds only
     * propertyDialogs.
     */
    public MenuActionHandler(
            ReaderGestureHandler view,
            TaggedHolder document,
            EditState state,
            TextEditQueue executor,
            CallbackHolder dispatcher,
            BlockFormatter blockFormatter,
            BlockFormatter blockGeometry,
            TextEditController canvasCallback,
            TextEditController layerOrder,
            TaskRunnable undoHistory) {
        // FontRejectionNotifier gets this before the fields below are assigned.
        propertyDialogs = new FontRejectionNotifier(this);
        this.view = view;
        this.document = document;
        this.state = state;
        this.executor = executor;
        this.dispatcher = dispatcher;
        this.blockFormatter = blockFormatter;
        this.blockGeometry = blockGeometry;
        this.canvasCallback = canvasCallback;
        this.layerOrder = layerOrder;
        this.undoHistory = undoHistory;
    }

    /**
     * Builds layerOrder, undoHistory and propertyDialogs itself, on the same state, document,
     * executor and dispatcher passed here.
     */
    public MenuActionHandler(
            ReaderGestureHandler view,
            TaggedHolder document,
            EditState state,
            TextEditOverlay blockGeometry,
            TextEditQueue executor,
            CallbackHolder dispatcher,
            BlockFormatter blockFormatter,
            TaskRunnable surfaceListener,
            TextEditController canvasCallback) {
        this.view = view;
        this.document = document;
        this.state = state;
        this.blockGeometry = blockGeometry;
        this.executor = executor;
        this.dispatcher = dispatcher;
        this.blockFormatter = blockFormatter;
        layerOrder = new MultiHostAdapter(state);
        undoHistory = new TextSelectionHelper(document, executor, dispatcher);
        propertyDialogs = new BlockActions(
                view,
                document,
                state,
                executor,
                dispatcher,
                surfaceListener);
        this.canvasCallback = canvasCallback;
    }

    /**
     * Dispatches on the menu code in result; codes not listed fall through to the final check and
     * do nothing; screenX and screenY are used only by code 1 when no bounded block is selected.
     */
    public void performMenuAction(float screenX, float screenY, int result) {
        Logger2.log("performMenuAction action=" + result
                + " selected=" + BlockFormatter.describe(state.activeBlock)
                + " selectedBlock=" + state.editState);
        // 1: start editing at the selected block's center or at the touch point
        if (result == 1) {
            TextBlock target = state.activeBlock;
            if (target != null && target.hasBounds()) {
                // Maps the block into view coordinates so editing starts at its visual centre, not
                // at the raw touch point.
                RectF clickLocation = ((TextEditOverlay) blockGeometry).getRectInView(state.activeBlock);
                canvasCallback.beginEditAt(clickLocation.centerX(), clickLocation.centerY());
            } else {
                canvasCallback.beginEditAt(screenX, screenY);
            }
            return;
        }
        // 2: duplicate
        if (result == 2) {
            TextBlock target = state.activeBlock;
            if (target != null) {
                EzPdfEditorEngine doc = document.getDocumentEditor();
                if (doc != null) {
                    // The generation at menu time is handed to the task with the block; operation
                    // 0 means duplicate and 1 means delete.
                    int gen = state.generation;
                    Logger2.log("duplicateSelectedBlock start " + BlockFormatter.describe(target));
                    executor.enqueue(new BlockActionTask(this, doc, target, gen, 0), true);
                }
            }
            return;
        }
        // 3: delete
        if (result == 3) {
            TextBlock target = state.activeBlock;
            if (target == null) {
                // With nothing selected, delete only resets the selection and redraws.
                state.clearSelection();
                view.invalidate();
                return;
            }
            EzPdfEditorEngine doc = document.getDocumentEditor();
            if (doc != null) {
                int gen = state.generation;
                Logger2.log("deleteSelectedBlock start " + BlockFormatter.describe(target));
                executor.enqueue(new BlockActionTask(this, doc, target, gen, 1), true);
            }
            return;
        }
        // 5: rotate clockwise, 4: rotate counter-clockwise
        if (result == 5) {
            rotateSelectedImage(true);
            return;
        }
        if (result == 4) {
            rotateSelectedImage(false);
            return;
        }
        // 6: bring to front, 7: send to back
        if (result == 6) {
            reorderSelectedBlock(true);
            return;
        }
        if (result == 7) {
            reorderSelectedBlock(false);
            return;
        }
        // 8..15: align (101..106) and distribute (107, 108) the selected blocks
        if (result == 8) {
            // Align and distribute need more than one selected block; the methods below also check
            // their own minimum counts after dropping blocks with empty bounds.
            if (state.hasMultipleBlocks()) {
                alignSelectedBlocks(101);
            }
            return;
        }
        if (result == 9) {
            if (state.hasMultipleBlocks()) {
                alignSelectedBlocks(102);
            }
            return;
        }
        if (result == 10) {
            if (state.hasMultipleBlocks()) {
                alignSelectedBlocks(103);
            }
            return;
        }
        if (result == 11) {
            if (state.hasMultipleBlocks()) {
                alignSelectedBlocks(104);
            }
            return;
        }
        if (result == 12) {
            if (state.hasMultipleBlocks()) {
                alignSelectedBlocks(105);
            }
            return;
        }
        if (result == 13) {
            if (state.hasMultipleBlocks()) {
                alignSelectedBlocks(106);
            }
            return;
        }
        if (result == 14) {
            if (state.hasMultipleBlocks()) {
                alignSelectedBlocks(107);
            }
            return;
        }
        if (result == 15) {
            if (state.hasMultipleBlocks()) {
                alignSelectedBlocks(108);
            }
            return;
        }
        // 16: edit geometry
        if (result != 16) {
            return;
        }
        // Code 16 reads the selected block through the BlockActions helper's own state and view,
        // not through this class's fields.
        BlockActions actions = (BlockActions) propertyDialogs;
        TextBlock target = ((EditState) actions.state).activeBlock;
        if (target == null) {
            return;
        }
        RectF bounds = target.bounds;
        if (bounds == null) {
            return;
        }
        Context ctx = ((ReaderGestureHandler) actions.view).getContext();
        // widgets
        EditText etX = BlockActions.createField(ctx, bounds.left);
        EditText etY = BlockActions.createField(ctx, bounds.top);
        EditText etW = BlockActions.createField(ctx, bounds.width());
        EditText etH = BlockActions.createField(ctx, bounds.height());
        // container
        LinearLayout container = CollectionUtils.createLayout(ctx, 1);
        // 20 is converted with toPx; the top padding is half of it and the bottom padding is zero.
        int pad = BlockActions.toPx(ctx, 20);
        container.setPadding(pad, pad / 2, pad, 0);
        BlockActions.addRow(container, R.string.chrome_geometry_x, etX);
        BlockActions.addRow(container, R.string.chrome_geometry_y, etY);
        BlockActions.addRow(container, R.string.chrome_geometry_width, etW);
        BlockActions.addRow(container, R.string.chrome_geometry_height, etH);
        // The positive button gets a null listener here; its real handler is set after show.
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.chrome_geometry_title)
                .setView(container)
                .setPositiveButton(R.string.chrome_geometry_apply, null)
                .setNegativeButton(R.string.chrome_cancel, null)
                .create();
        // getButton gives a usable button only once the dialog is shown; the listener set on it
        // then replaces the builder's default, which would dismiss on click, so
        // GeometryClickListener can check the four fields and close the dialog itself.
        dialog.show();
        // 防止按钮点击立刻关闭弹窗
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new GeometryClickListener(
                        actions,
                        etX,
                        etY,
                        etW,
                        etH,
                        dialog));
    }

    /**
     * Changes the layer order on screen first, then enqueues the engine change; if the queue
     * rejects the task, the local order is put back and a failure toast is shown.
     */
    public void reorderSelectedBlock(boolean front) {
        MultiHostAdapter layers = (MultiHostAdapter) layerOrder;
        TextBlock target = state.activeBlock;
        if (target == null) {
            return;
        }
        EzPdfEditorEngine engine = document.getDocumentEditor();
        if (engine == null) {
            Toast.makeText(view.getContext(),R.string.chrome_layers_reorder_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The position before the change is remembered so a rejected task can restore it.
        int oldIndex = state.undoStack.indexOf(target);
        boolean changed;
        // Front targets the last undoStack slot and back targets slot 0; an empty stack counts as
        // no change for front.
        if (front) {
            ArrayList stack = ((EditState) layers.state).undoStack;
            changed = !stack.isEmpty() && layers.reorderAt(stack.size() - 1);
        } else {
            changed = layers.reorderAt(0);
        }
        Logger2.log("reorderSelectedBlock start front=" + front
                + " changed=" + changed
                + " selected=" + BlockFormatter.describe(target));
        // Redraws right away, so the new order shows before the queued task runs.
        if (changed) {
            view.invalidate();
        }
        // Operation 3 with the direction; the task gets the engine and the target, not the stack
        // position.
        EditResultTask task = new EditResultTask(
                3,
                this,
                engine,
                target,
                front);
        // A false return means the task will never run, so the optimistic change above is undone.
        if (!executor.enqueue(task, true)) {
            if (changed) {
                layers.reorderAt(oldIndex);
            }
            view.invalidate();
            Toast.makeText(view.getContext(),
                    R.string.chrome_layers_reorder_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only image blocks rotate; the new matrix is computed here and the engine call runs on the
     * queue.
     */
    public void rotateSelectedImage(boolean clockwise) {
        TextBlock target = state.activeBlock;
        if (target == null || !target.isImage()) {
            return;
        }
        EzPdfEditorEngine engine = document.getDocumentEditor();
        if (engine == null) {
            return;
        }
        // A copy, so later changes to the block's bounds do not alter the values given to the
        // task.
        RectF bounds = new RectF(target.bounds);
        // Without a stored matrix, one is derived from the bounds, so a block that was never
        // transformed can still rotate.
        Matrix before = target.matrix != null
                ? new Matrix(target.matrix)
                : GeometryUtils.matrixFromRect(bounds);
        // On Android's y-down canvas a positive angle turns clockwise.
        float degrees = clockwise ? 90F : -90F;
        Matrix after = new Matrix(before);
        // Rotates about the bounds centre after the current transform; for bounds (0,0,100,50) the
        // pivot is (50,25), so the block turns in place instead of swinging around the page
        // origin.
        after.postRotate(degrees, bounds.centerX(), bounds.centerY());
        Logger2.log("rotateSelectedImage start clockwise=" + clockwise
                + " " + BlockFormatter.describe(target));
        executor.enqueue(new RotateImageTask(
                this,
                engine,
                target,
                clockwise,
                bounds,
                after,
                target.blockIndex), true);
    }

    /**
     * Returns true only when at least one block moved; then the selection is set again, the view
     * redraws, and the helper gets old and new bounds under the label "alignDistribute".
     */
    private boolean alignSelectedBlocks(int type) {
        // A copy, so sorting and filtering never reorder state.selectedBlocks itself.
        List<TextBlock> blocks = new ArrayList<>(state.selectedBlocks);
        // Bounds are captured before any block is changed in place, so the helper receives the
        // positions from before the change.
        RectF[] oldBounds = TextSelectionHelper.boundsOf(blocks);

        boolean changed;
        int size = blocks.size();
        List<TextBlock> validBlocks = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            TextBlock item = blocks.get(i);
            RectF bounds = item != null ? item.bounds : null;
            // Null blocks and blocks with null or empty bounds are left out and keep their
            // positions.
            if (bounds != null && !bounds.isEmpty()) {
                validBlocks.add(item);
            }
        }
        // Codes 107 and 108 distribute; every other code goes to alignment, where codes outside
        // 101 to 106 change nothing.
        if (type == 107 || type == 108) {
            changed = useDistribute(type, validBlocks);
        } else {
            changed = useAlignment(type, validBlocks);
        }
        if (!changed) {
            return false;
        }
        // Taken over the full list, so blocks that were left out still appear with unchanged
        // bounds in both arrays.
        RectF[] newBounds = TextSelectionHelper.boundsOf(blocks);
        state.setSelection(blocks);
        view.invalidate();
        ((TextSelectionHelper) undoHistory).transformAndApply(blocks, oldBounds, newBounds, "alignDistribute");
        return true;
    }

    /**
     * Moves each block edge-on or centre-on to the union of all bounds, keeping every width and
     * height; needs at least two blocks.
     */
    private boolean useAlignment(int type, List<TextBlock> validBlocks) {
        int count = validBlocks.size();
        if (count < 2) {
            return false;
        }
        // An empty RectF starts the union; the first non-empty bounds replaces it, since union
        // with an empty rectangle would keep the origin.
        RectF commonBounds = new RectF();
        for (int j = 0; j < count; j++) {
            TextBlock item = validBlocks.get(j);
            RectF bounds = item.bounds;
            if (commonBounds.isEmpty()) {
                commonBounds.set(bounds);
            } else {
                commonBounds.union(bounds);
            }
        }

        boolean changed = false;

        for (int j = 0; j < count; j++) {
            TextBlock block = validBlocks.get(j);
            RectF bounds = block.bounds;
            RectF aligned = null;
            if (bounds != null && !bounds.isEmpty() && !commonBounds.isEmpty()) {
                float width = bounds.width();
                float height = bounds.height();
                aligned = new RectF(bounds);

                // Example: A (10,0,30,20) and B (50,5,90,25) give union (10,0,90,25); code 101
                // moves B to (10,5,50,25); code 102 centres A at x 50, giving (40,0,60,20).
                switch (type) {
                    case 101:
                        aligned.left = commonBounds.left;
                        aligned.right = aligned.left + width;
                        break;
                    case 102:
                        aligned.left = commonBounds.centerX() - width * 0.5f;
                        aligned.right = aligned.left + width;
                        break;
                    case 103:
                        aligned.right = commonBounds.right;
                        aligned.left = aligned.right - width;
                        break;
                    case 104:
                        aligned.top = commonBounds.top;
                        aligned.bottom = aligned.top + height;
                        break;
                    case 105:
                        aligned.top = commonBounds.centerY() - height * 0.5f;
                        aligned.bottom = aligned.top + height;
                        break;
                    case 106:
                        aligned.bottom = commonBounds.bottom;
                        aligned.top = aligned.bottom - height;
                        break;
                    default:
                        aligned = null;
                        break;
                }
            }

            // Bounds change in place and count as a change only when RectUtils.differs reports a
            // difference, so blocks already aligned do not mark the result as changed.
            if (aligned != null && RectUtils.differs(block.bounds, aligned)) {
                block.bounds.set(aligned);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Spaces blocks so that the gaps between neighbours are equal, keeping the start of the first
     * block and the end given by the second block taken; needs at least three blocks.
     */
    private boolean useDistribute(int type, List<TextBlock> validBlocks) {
        int count = validBlocks.size();
        if (count < 3) {
            return false;
        }
        boolean horizontal = type == 107;

        // sort
        Collections.sort(validBlocks, new RectOrderComparator(horizontal));
        // The list is sorted by position along the chosen axis, so index 0 supplies the start
        // edge.
        TextBlock first = validBlocks.get(0);
        // End comes from the block that CollectionUtils.elementAt(1, validBlocks) returns.
        TextBlock last = (TextBlock) CollectionUtils.elementAt(1, validBlocks);
        RectF b0 = first.bounds;
        float start = horizontal ? b0.left : b0.top;
        RectF b1 = last.bounds;
        float end = horizontal ? b1.right : b1.bottom;
        // total size
        float totalSize = 0f;
        for (int i = 0; i < count; i++) {
            TextBlock block = validBlocks.get(i);
            RectF b = block.bounds;
            totalSize += horizontal ? b.width() : b.height();
        }
        // Free space split over count minus 1 gaps: with start 0, end 100 and widths 10, 20 and
        // 10, total is 40 and the gap is 30, which places lefts at 0, 40 and 90; if the blocks are
        // wider than the span, the gap is negative and they overlap.
        float gap = (end - start - totalSize) / (count - 1);
        float cursor = start;
        boolean changed = false;

        for (int i = 0; i < count; i++) {
            TextBlock item = validBlocks.get(i);
            RectF bounds = item.bounds;
            float size = horizontal ? bounds.width() : bounds.height();
            RectF aligned = new RectF(item.bounds);
            if (horizontal) {
                aligned.left = cursor;
                aligned.right = cursor + size;
            } else {
                aligned.top = cursor;
                aligned.bottom = cursor + size;
            }
            // Only the axis being distributed is changed; the other two edges keep their values.
            if (RectUtils.differs(item.bounds, aligned)) {
                item.bounds.set(aligned);
                changed = true;
            }
            // The cursor moves on past the block's size plus one gap to the next block's start.
            cursor += size + gap;
        }
        return changed;
    }
}
