/*
 * Applies a finished image rotation on the owner's side. Nothing changes unless the posted success
 * flag is true. In that case the block takes its new bounds and matrix. The area around the old
 * and new image is then refreshed between beginRefresh and endRefresh, before the executor is told
 * it is idle.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.RectF;

import anchors.Anchor;
import app.common.GeometryUtils;
import app.pdf.render2.CallbackHolder;
import formatting.BlockFormatter;
import hashing.HashCombiner;

public final class RotateImageResultTask implements Runnable {
    public final RotateImageTask owner;
    public final boolean clockwise;
    public final RectF bounds;
    public final String errorMessage;
    public final Anchor cropBounds;

    public RotateImageResultTask(RotateImageTask owner, boolean clockwise, RectF bounds,
                          String errorMessage, Anchor cropBounds) {
        this.owner = owner;
        this.clockwise = clockwise;
        this.bounds = bounds;
        this.errorMessage = errorMessage;
        this.cropBounds = cropBounds;
    }

    @Override
    public void run() {
        // The field named clockwise holds the posted success flag; the rotation direction is read
        // from owner.clockwise.
        HashCombiner.logWithError(new StringBuilder("rotateSelectedImage done ok=").append(clockwise)
            .append(" clockwise=").append(this.owner.clockwise)
            .append(" ").append(BlockFormatter.describe(this.owner.block))
            .append(" rotated=").append(bounds)
            .append(" error="), this.errorMessage);
        if (clockwise) {
            RectF oldBounds = owner.cropBounds;
            RectF cropRect;
            if (oldBounds.isEmpty()) {
                cropRect = null;
            } else {
                float cx = oldBounds.centerX();
                float cy = oldBounds.centerY();
                // This is a square centered on the old crop bounds with a side equal to their
                // longer edge, so it holds the old rectangle and that rectangle turned 90 degrees
                // about its center. For example, (0, 0, 100, 40) gives (0, -30, 100, 70).
                float radius = Math.max(oldBounds.width(), oldBounds.height()) * 0.5f;
                cropRect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            }
            // Without bounds read from the engine, the bounds are derived from the task's matrix.
            RectF currentBounds = bounds != null ? bounds : GeometryUtils.boundsOf(owner.matrix);
            owner.block.bounds.set(currentBounds);
            Anchor transformBounds = this.cropBounds;
            // A present anchor from the engine supplies the matrix and replaces the block's
            // anchor; otherwise the task's matrix is copied.
            owner.block.matrix = transformBounds != null && transformBounds.present ?
                    new Matrix(transformBounds.matrix) : new Matrix(owner.matrix);
            if (transformBounds != null && transformBounds.present) {
                owner.block.anchor = transformBounds;
            }
            if (bounds != null) {
                CallbackHolder.unionInto(cropRect, bounds);
                owner.owner.blockFormatter.refreshBlock(owner.pageIndex, owner.block.pageIndex, 2, bounds);
            }
            owner.owner.blockFormatter.beginRefresh();
            owner.owner.dispatcher.reloadRegion(cropRect);
            owner.owner.blockFormatter.endRefresh();
            owner.owner.executor.notifyIdle();
        }
    }
}
