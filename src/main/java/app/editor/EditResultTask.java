/*
 * Finishes editor operations when run, and each kind reads context, value and status differently.
 * Kinds 0, 1 and 2 receive the originating BlockGeometryTask, ImageReplaceTask or ImageApplyTask,
 * a RectF result that may be null, and the error text. They then commit the new state, and kind 0
 * also rolls the block back on failure. Any other kind performs a z-order change itself, with
 * context as the MenuActionHandler, value as the engine and status as the block, and posts the
 * combined result back.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.RectF;

import actions.BlockActions;
import anchors.Anchor;
import app.pdf.render.ReaderGestureHandler;
import app.pdf.render2.CallbackHolder;
import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;
import formatting.BlockFormatter;
import hashing.HashCombiner;

/**
 * Main-thread completion of editor worker operations. {@code kind} selects the
 * geometry persist (0), image replacement (1), image clip (2) or z-order change (other).
 */
public final class EditResultTask implements Runnable {
    public final int kind;
    public final Object context;
    public final boolean success;
    public final Object value;
    public final Object status;

    /**
     * value comes before status, and success comes last; BlockGeometryTask passes its re-read
     * bounds, its error text and its combined edit-and-save flag in that order.
     */
    public EditResultTask(int kind, Object context, Object value, Object status, boolean success) {
        this.kind = kind;
        this.context = context;
        this.success = success;
        this.value = value;
        this.status = status;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                assembleGeometry((BlockGeometryTask) context, (RectF) value, (String) status, success);
                return;
            case 1:
                assembleImage((ImageReplaceTask) context, (RectF) value, (String) status, success);
                return;
            case 2:
                assembleClip((ImageApplyTask) context, (RectF) value, (String) status, success);
                return;
            default: {
                TextBlock block = (TextBlock) status;
                EzPdfEditorEngine engine = (EzPdfEditorEngine) value;
                // For this kind, success is a direction rather than an outcome: true brings the
                // block to the front and false sends it to the back. The page is saved only if the
                // reorder returned true, so ok is false when either step fails.
                boolean ok = (success
                        ? engine.reorderBlock("bringBlockToFront", block, true)
                        : engine.reorderBlock("sendBlockToBack", block, false))
                        && engine.savePageContent(block.pageIndex);
                // The combined result and the engine's last error go to the MenuActionHandler's
                // executor with tag 5.
                String error = engine.getLastError();
                ((MenuActionHandler) context).executor.postTask(new androidx.lifecycle.EditTaskCompletion(this, ok, error, 5));
                return;
            }
        }
    }

    /** Commits a persisted block geometry change, or restores the previous geometry on failure. */
    private void assembleGeometry(
            BlockGeometryTask task,
            RectF finalBounds,
            String error,
            boolean ok
    ) {
        Matrix matrixBefore = task.matrixBefore;
        RectF origBounds = task.origBounds;
        RectF boundsAfter = task.boundsAfter;
        Matrix pageData = task.pageData;
        BlockActions host = task.host;
        TextBlock block = task.block;
        HashCombiner.appendAndLog(
                new StringBuilder("geometry persist ok=")
                        .append(ok)
                        .append(" block=")
                        .append(block.blockIndex)
                        .append(" grown=")
                        .append(finalBounds)
                        .append(" error="),
                error
        );
        if (ok) {
            // The block gets its own copy of the new matrix, and a valid anchor is rebased onto
            // it.
            if (block.isImage() && pageData != null) {
                block.matrix = new Matrix(pageData);
                Anchor anchor = block.anchor;
                if (anchor != null && anchor.valid)
                    block.anchor = anchor.rebase(anchor.base, pageData);
            }
            // finalBounds is non-null only for vector blocks whose bounds the engine returned, so
            // for those blocks the stored rect wins over the requested boundsAfter.
            final RectF commitRect = finalBounds != null ? finalBounds : boundsAfter;
            if (task.isVector) {
                // Both bounds and originalBounds take the committed rect, so later edits start
                // from it.
                block.bounds.set(commitRect);
                block.originalBounds.set(commitRect);
                EditState cropState = (EditState) host.state;
                // If the state's blockIndex and lineIndex match this block's pageIndex and
                // blockIndex, both are reset to -1.
                if (block != null
                        && block.isEditable()
                        && cropState.blockIndex == block.pageIndex
                        && cropState.lineIndex == block.blockIndex) {
                    cropState.blockIndex = -1;
                    cropState.lineIndex = -1;
                }
            }
            EditState state = (EditState) host.state;
            state.hasAnchor = true;
            // pageSlot is advanced before the refresh, and its new value goes to the callback
            // passed to refreshRegions. The pre-edit, requested and final rects go with it, and
            // the final rect may be null.
            int r = ++state.pageSlot;
            ((CallbackHolder) host.callbacks).refreshRegions(
                    new com.google.android.material.datepicker.g_2(this, r, 5), origBounds, boundsAfter, finalBounds);
            ((TextEditQueue) host.queue).notifyIdle();
        } else {
            // Rollback: all pre-edit geometry comes back from the task, with the matrix as a copy
            // or null and the anchor as Anchor.empty() when none was captured. The cache is then
            // reset and the block made active again before the redraw.
            block.bounds.set(origBounds);
            block.originalBounds.set(task.origRect);
            block.matrix = matrixBefore != null ? new Matrix(matrixBefore) : null;
            Anchor clipState = task.clipState;
            block.anchor =
                    clipState == null ? Anchor.empty() : clipState;
            ((EditState) host.state).resetCache();
            ((EditState) host.state).setActiveBlock(block);
            ((ReaderGestureHandler) host.view).invalidate();
        }
    }

    /** Refreshes the page after a successful image replacement. */
    private static void assembleImage(
            ImageReplaceTask task,
            RectF finalRect,
            String error,
            boolean ok
    ) {
        HashCombiner.appendAndLog(
                new StringBuilder("replaceSelectedImage done ok=")
                        .append(ok)
                        .append(" ")
                        .append(BlockFormatter.describe(task.block))
                        .append(" current=")
                        .append(finalRect)
                        .append(" error="),
                error
        );
        // Only a success refreshes anything. The block refresh uses the engine's rect or, when
        // that is null, the block's current bounds, and beginRefresh and endRefresh bracket the
        // region reload.
        if (ok) {
            task.host.blockFormatter.refreshBlock(
                    task.index,
                    task.block.pageIndex,
                    2,
                    finalRect == null ? task.block.bounds : finalRect
            );
            task.host.blockFormatter.beginRefresh();
            task.host.dispatcher.reloadRegion(task.bounds);
            task.host.blockFormatter.endRefresh();
            task.host.executor.notifyIdle();
        }
    }

    /** Commits the clipped image geometry and refreshes the page. */
    private static void assembleClip(
            ImageApplyTask task,
            RectF finalRect,
            String error,
            boolean ok
    ) {
        HashCombiner.appendAndLog(
                new StringBuilder("applySelectedImageClipCrop done ok=")
                        .append(ok)
                        .append(" ")
                        .append(BlockFormatter.describe(task.block))
                        .append(" current=")
                        .append(finalRect)
                        .append(" error="),
                error
        );
        if (ok) {
            // The block takes the task's bounds, a copy of the clip matrix, and the props object
            // itself as its anchor.
            task.block.bounds.set(task.bounds);
            task.block.matrix = new Matrix(task.props.matrix);
            TextBlock block = task.block;
            block.anchor = task.props;
            task.host.blockFormatter.refreshBlock(
                    task.index,
                    block.pageIndex,
                    2,
                    finalRect != null ? finalRect : task.bounds
            );
            task.host.blockFormatter.beginRefresh();
            // Both the old bounds and the new rect are reloaded; the new rect is the engine's rect
            // when present and the task's bounds otherwise.
            task.host.dispatcher.reloadRegion(
                    task.oldBounds,
                    finalRect == null ? task.bounds : finalRect
            );
            task.host.blockFormatter.endRefresh();
            task.host.executor.notifyIdle();
        }
    }
}
