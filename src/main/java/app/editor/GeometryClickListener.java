/*
 * Applies the position and size typed into a geometry dialog to the selected block and records the
 * change as an undoable edit. Four fields are parsed into a rectangle, which is normalised and
 * mapped to page space. If the mapped rectangle differs from the block's bounds, the block is
 * changed in place, the cache is told which block moved, and a BlockGeometryTask is queued with
 * both the new and the old values. If the queue refuses the task, the old geometry is restored.
 * Bad input shows a toast and leaves the dialog open.
 */
package app.editor;

import android.app.AlertDialog;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;

import actions.BlockActions;
import anchors.Anchor;
import app.common.GeometryUtils;
import app.pdf.render.ReaderGestureHandler;
import app.jaldetro.engine.EzPdfEditorEngine;
import shared.TaggedHolder;
import app.work.dispatch.TaskRunnable;
import blocks.TextBlock;

public final class GeometryClickListener implements View.OnClickListener {
    public final BlockActions geometry;
    public final EditText xField;
    public final EditText yField;
    public final EditText widthField;
    public final EditText heightField;
    public final AlertDialog dialog;

    /**
     * The listener holds the dialog so that it can close it itself only after a geometry change is
     * handled.
     */
    public GeometryClickListener(BlockActions geometry, EditText xField, EditText yField, EditText widthField, EditText heightField, AlertDialog dialog) {
        this.geometry = geometry;
        this.xField = xField;
        this.yField = yField;
        this.widthField = widthField;
        this.heightField = heightField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        BlockActions blockActions = this.geometry;
        View viewReference = (ReaderGestureHandler) blockActions.view;
        // Each field must give a number; a null from any field rejects the whole input.
        Float left = BlockActions.parseField(this.xField);
        Float top = BlockActions.parseField(this.yField);
        Float width = BlockActions.parseField(this.widthField);
        Float height = BlockActions.parseField(this.heightField);
        // Width and height below 1 are rejected. For x=10, y=20, width=100 and height=50 the
        // rectangle becomes left 10, top 20, right 110 and bottom 70.
        if (left != null && top != null && width != null && height != null && !(width < 1.0f) && !(height < 1.0f)) {
            RectF requested = new RectF(left, top, width + left, height + top);
            EditState state = (EditState) blockActions.state;
            TextBlock activeBlock = state.activeBlock;
            if (activeBlock != null) {
                RectF originalRect = activeBlock.originalBounds;
                RectF rect = activeBlock.bounds;
                RectF normalized = BlockActions.normalize(requested);
                if (normalized.width() >= 1.0f && normalized.height() >= 1.0f) {
                    // Copies of the bounds, the original bounds and the matrix are taken before
                    // any change, because the later steps change the block's own objects in place.
                    RectF oldRect = new RectF(rect);
                    RectF oldOriginalRect = new RectF(originalRect);
                    Matrix matrix = activeBlock.matrix != null ? new Matrix(activeBlock.matrix) : null;
                    Anchor anchor = activeBlock.anchor;
                    RectF pageRect = blockActions.toPageRect(normalized);
                    // An unchanged page rectangle skips the whole edit and falls through to the
                    // checks below.
                    if (!oldRect.equals(pageRect)) {
                        // Recording the old rectangle and the block's page and block indexes makes
                        // blockRect non-empty, so EditState.resetCache no longer keeps the block
                        // bitmap and layout cache of the moved block.
                        state.blockRect.set(oldRect);
                        state.blockPageB = activeBlock.blockIndex;
                        state.blockPageA = activeBlock.pageIndex;
                        rect.set(pageRect);
                        // Only image blocks get a new matrix, which maps the old rectangle onto
                        // the new one; text blocks instead take the new rectangle as their
                        // original bounds.
                        Matrix newMatrix = activeBlock.isImage() ? GeometryUtils.computeMatrix(matrix, oldRect, pageRect) : null;
                        if (activeBlock.isImage()) {
                            activeBlock.matrix = new Matrix(newMatrix);
                            Anchor currentAnchor = activeBlock.anchor;
                            // The anchor is remapped only when it is valid; an invalid anchor is
                            // left unchanged.
                            if (currentAnchor != null && currentAnchor.valid) {
                                activeBlock.anchor = anchor.remap(newMatrix, oldRect, pageRect);
                            }
                        } else {
                            originalRect.set(pageRect);
                        }
                        // Setting the same block again rebuilds the selection list and its bounds
                        // from the new rectangle.
                        state.setActiveBlock(activeBlock);
                        state.resetScroll();
                        ((TaskRunnable) blockActions.taskRunner).run();
                        EzPdfEditorEngine session = ((TaggedHolder) blockActions.holder).getDocumentEditor();
                        // Without an editor session nothing is queued: the in-memory change stays
                        // and the dialog closes.
                        if (session == null) {
                            this.dialog.dismiss();
                            return;
                        }
                        // Fresh copies are made so that the queued task does not share the
                        // rectangles and matrices that the block keeps changing.
                        RectF undoRect = new RectF(oldRect);
                        RectF redoRect = new RectF(pageRect);
                        RectF undoOriginalRect = new RectF(oldOriginalRect);
                        Matrix undoMatrix = matrix != null ? new Matrix(matrix) : null;
                        Matrix redoMatrix = newMatrix != null ? new Matrix(newMatrix) : null;
                        boolean editable = activeBlock.isEditable();
                        Anchor blockAnchor;
                        boolean transformAnchor = activeBlock.isImage() && (blockAnchor = activeBlock.anchor) != null && blockAnchor.valid;
                        // A false result from the queue undoes the in-memory change: bounds,
                        // original bounds, matrix and anchor are restored, with Anchor.empty() in
                        // place of a null anchor, and then the cache is reset and the view
                        // redrawn.
                        if (!((TextEditQueue) blockActions.queue).enqueue(new BlockGeometryTask(blockActions, activeBlock, transformAnchor, session, redoRect, redoMatrix, editable, undoRect, undoOriginalRect, undoMatrix, anchor), true)) {
                            rect.set(undoRect);
                            originalRect.set(undoOriginalRect);
                            activeBlock.matrix = undoMatrix != null ? new Matrix(undoMatrix) : null;
                            activeBlock.anchor = anchor == null ? Anchor.empty() : anchor;
                            state.resetCache();
                            viewReference.invalidate();
                        }
                        this.dialog.dismiss();
                        return;
                    }
                }
            }
            // No block, a too small rectangle or an unchanged rectangle ends up here.
            TextBlock block = state.activeBlock;
            if (block == null) {
                Toast.makeText(viewReference.getContext(), R.string.chrome_geometry_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            RectF blockRect = block.bounds;
            RectF normalized = BlockActions.normalize(requested);
            if (!(normalized.width() >= 1.0f) || !(normalized.height() >= 1.0f)) {
                Toast.makeText(viewReference.getContext(), R.string.chrome_geometry_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            RectF pageRect = blockActions.toPageRect(normalized);
            // For an unchanged rectangle, the dialog closes quietly only when both the normalised
            // and the page rectangle pass withinBounds against the block's bounds; otherwise the
            // invalid-geometry toast is shown.
            if (!BlockActions.withinBounds(normalized, blockRect) || !BlockActions.withinBounds(pageRect, blockRect)) {
                Toast.makeText(viewReference.getContext(), R.string.chrome_geometry_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            this.dialog.dismiss();
            return;
        }
        // Reached when a field gives no number or the typed width or height is below 1.
        Toast.makeText(viewReference.getContext(), R.string.chrome_geometry_invalid, Toast.LENGTH_SHORT).show();
    }
}
