/*
 * Rotates an image block through the engine's rotateImage edit and reports the result. A null or
 * non-image block is rejected with an engine error. After a successful rotation it reads the
 * block's new bounds, re-reads the image's anchor data if the block already carries a present
 * anchor, and saves the page. It then posts a RotateImageResultTask.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.RectF;

import anchors.Anchor;
import app.analytics.RotateCallback;
import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;
import com.briteto.pdf.edit.EzPdfEditorPage;
import hashing.HashCombiner;

public final class RotateImageTask implements Runnable {
    public final MenuActionHandler owner;
    public final EzPdfEditorEngine engine;
    public final TextBlock block;
    public final boolean clockwise;
    public final RectF cropBounds;
    public final Matrix matrix;
    public final int pageIndex;

    public RotateImageTask(MenuActionHandler owner, EzPdfEditorEngine engine, TextBlock block,
                    boolean clockwise, RectF cropBounds, Matrix matrix, int pageIndex) {
        this.owner = owner;
        this.engine = engine;
        this.block = block;
        this.clockwise = clockwise;
        this.cropBounds = cropBounds;
        this.matrix = matrix;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        EzPdfEditorEngine engine = this.engine;
        TextBlock block = this.block;
        boolean clockwise = this.clockwise;
        boolean ok;
        if (block == null || !block.isImage()) {
            engine.setError("rotateImage invalid image block");
            ok = false;
        } else {
            ok = engine.applyImageEdit(block, "rotateImage",
                new RotateCallback(block, clockwise));
            HashCombiner.logWithError(new StringBuilder("EzPdfEditorEngine.rotateImage ok=").append(ok)
                .append(" block=").append(block.blockIndex)
                .append(" page=").append(block.pageIndex)
                .append(" clockwise=").append(clockwise)
                .append(" error="), engine.lastError);
        }
        // Bounds are looked up only after success, so a failed rotation posts null bounds.
        RectF bounds = ok ? MenuActionHandler.findBlockBounds(engine, block.pageIndex, block.blockIndex) : null;
        Anchor cropBounds = null;
        // Anchor data is refreshed only for a block that already has a present anchor; a block
        // that is no longer an image, or has no page, yields Anchor.empty().
        if (ok && block.anchor != null && block.anchor.present) {
            synchronized (engine.lock) {
                if (!block.isImage()) {
                    cropBounds = Anchor.empty();
                } else {
                    EzPdfEditorPage page = engine.acquirePage(block.pageIndex);
                    cropBounds = page == null ? Anchor.empty()
                        : EzPdfEditorEngine.readImageInfo(block.blockIndex, page);
                }
            }
        }
        if (ok) {
            // The save runs after the reads above, and its result does not change the posted flag.
            engine.savePageContent(block.pageIndex);
        }
        String error = engine.getLastError();
        // ok goes into the parameter that the result task names clockwise; the direction stays
        // readable through owner.clockwise.
        this.owner.executor.postTask(new RotateImageResultTask(this, ok, bounds, error, cropBounds));
    }
}
