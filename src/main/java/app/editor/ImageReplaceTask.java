/*
 * Replaces the picture of an image block with new image bytes. The bytes pass through YuvConverter
 * first; a replaceImage edit is then applied to the block's page under the engine lock, the page
 * is saved and the block's new bounds are read back. The outcome, the engine's last error and this
 * task itself go to the host's executor as an EditResultTask of kind 1.
 */
package app.editor;

import android.graphics.RectF;

import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;
import edits.EditAction;
import imaging.YuvConverter;
import logging.Logger2;

public final class ImageReplaceTask implements Runnable {
    public final MenuActionHandler host;

    public final byte[] imageBytes;

    public final EzPdfEditorEngine engine;

    public final TextBlock block;

    public final int index;

    public final RectF bounds;

    public ImageReplaceTask(
            MenuActionHandler host,
            byte[] bytes,
            EzPdfEditorEngine engine,
            TextBlock block,
            int blockIndex,
            RectF bounds
    ) {
        this.host = host;
        this.imageBytes = bytes;
        this.engine = engine;
        this.block = block;
        this.index = blockIndex;
        this.bounds = bounds;
    }

    @Override
    public final void run() {
        byte[] bytes = YuvConverter.convert(imageBytes);
        EzPdfEditorEngine engine = this.engine;
        int page = block.pageIndex;
        int blockIdx = block.blockIndex;
        boolean ok;
        // A null or empty conversion records an error and skips both the edit and the save.
        if (bytes == null || bytes.length == 0) {
            engine.setError("replaceImage no image bytes");
            ok = false;
        } else {
            // The edit and its log line run under the engine's lock, so the lastError logged is
            // read inside the same lock.
            synchronized (engine.lock) {
                ok = engine.applyEdit(page, "replaceImage",
                        new EditAction(blockIdx, bytes, 3));
                Logger2.log("EzPdfEditorEngine.replaceImage ok=" + ok
                        + " block=" + blockIdx + " page=" + page
                        + " bytes=" + bytes.length + " error="
                        + engine.lastError);
            }
        }
        // Saving happens only after a successful edit, and the bounds lookup only when both
        // succeed; otherwise the result carries null bounds.
        if (ok) ok = engine.savePageContent(this.block.pageIndex);
        RectF updatedBounds = ok ? MenuActionHandler.findBlockBounds(this.engine, this.block.pageIndex, this.block.blockIndex) : null;
        String error = this.engine.getLastError();
        host.executor.postTask(
                new EditResultTask(1, this, updatedBounds, error, ok)
        );
    }
}
