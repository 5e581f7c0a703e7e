/*
 * Runs on the worker side in three timed stages: one engine edit chosen by block kind, a page
 * save, then an optional read-back of the engine's final bounds. A timestamp taken after each
 * stage travels in the PersistBoundsResultTask together with the success flag, the read-back
 * bounds and the engine error.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;

import anchors.Anchor;
import app.jaldetro.engine.BlockRectCallback;
import app.jaldetro.engine.EzPdfEditorEngine;
import app.jaldetro.engine.TranslateEdit;
import blocks.TextBlock;

/** Writes a block's new bounds or transform to the engine, saves the page and
 * posts the result back to the owner. */
public final class PersistBoundsTask implements Runnable {
    public final BlockEditController owner;
    public final TextBlock block;
    public final EzPdfEditorEngine engine;
    public final RectF bounds;
    public final Matrix matrix;
    public final boolean boundsChanged;
    public final RectF oldBounds;
    public final boolean grow;
    public final String action;
    public final long startTime;
    public final RectF newBounds;
    public final Matrix newMatrix;
    public final Anchor snapshot;

    public PersistBoundsTask(BlockEditController owner, TextBlock block,
                             EzPdfEditorEngine engine, RectF bounds, Matrix matrix,
                             boolean boundsChanged, RectF oldBounds, boolean grow, String action,
                             long startTime, RectF newBounds, Matrix newMatrix, Anchor snapshot) {
        this.owner = owner;
        this.block = block;
        this.engine = engine;
        this.bounds = bounds;
        this.matrix = matrix;
        this.boundsChanged = boundsChanged;
        this.oldBounds = oldBounds;
        this.grow = grow;
        this.action = action;
        this.startTime = startTime;
        this.newBounds = newBounds;
        this.newMatrix = newMatrix;
        this.snapshot = snapshot;
    }

    @Override
    public void run() {
        // The stamps come from elapsedRealtime, which wall-clock changes do not affect; the result
        // task subtracts consecutive stamps.
        long queueTime = SystemClock.elapsedRealtime();
        EzPdfEditorEngine engine = this.engine;
        TextBlock block = this.block;
        boolean ok;
        if (block.isImage()) {
            // Images always take a matrix path: a locked block goes through applyImageTransform,
            // and any other image goes through transformImage.
            ok = BlockEditController.isLockedBlock(block)
                ? engine.applyImageTransform(block, this.matrix)
                : engine.transformImage(block, this.matrix);
        } else if (this.boundsChanged) {
            ok = engine.applyImageEdit(block, "setBlockBounds",
                new BlockRectCallback(block, this.bounds, 2));
        } else {
            // Without a size change, a text block is shifted by the difference of its top-left
            // corners; for example, old (10, 20) and new (15, 18) give a shift of (5, -2).
            ok = engine.applyImageEdit(block, "translateBlock",
                new TranslateEdit(this.bounds.left - this.oldBounds.left,
                    this.bounds.top - this.oldBounds.top, block));
        }
        long transformTime = SystemClock.elapsedRealtime();
        if (ok) {
            // From here on, ok also requires the save to succeed.
            ok = this.engine.savePageContent(this.block.pageIndex);
        }
        long saveTime = SystemClock.elapsedRealtime();
        RectF finalBounds = null;
        if (ok && this.grow) {
            // Only a successful grow request reads the engine's bounds back, and a copy is kept. A
            // null or failed read leaves finalBounds null, and the result task then uses the
            // requested bounds.
            try {
                RectF grown = this.engine.getBlockBounds(
                    this.block.pageIndex, this.block.blockIndex);
                if (grown != null) finalBounds = new RectF(grown);
            } catch (Throwable error) {
                finalBounds = null;
            }
        }
        String error = this.engine.getLastError();
        this.owner.scheduler.postTask(new PersistBoundsResultTask(this, ok, finalBounds,
            queueTime, transformTime, saveTime, error));
    }
}
