/*
 * Runs on a worker, and all engine access happens while holding the engine lock. Whatever the
 * outcome, it posts a ResultRunnable carrying the bitmap and the time the work started.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;

import app.dispatch.ResultRunnable;
import app.jaldetro.engine.BlockRectCallback;
import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;
import com.briteto.pdf.edit.EzPdfEditorPage;

/** Renders the page area under a block and posts the bitmap back to the owner. */
public final class RenderUnderlayTask implements Runnable {
    public final BlockEditController owner;
    public final EzPdfEditorEngine engine;
    public final TextBlock block;
    public final RectF bounds;
    public final float scale;
    public final int tileX;
    public final int tileY;
    public final int tileSize;

    public RenderUnderlayTask(BlockEditController owner, EzPdfEditorEngine engine, TextBlock block,
                       RectF bounds, float scale, int tileX, int tileY, int tileSize) {
        this.owner = owner;
        this.engine = engine;
        this.block = block;
        this.bounds = bounds;
        this.scale = scale;
        this.tileX = tileX;
        this.tileY = tileY;
        this.tileSize = tileSize;
    }

    @Override
    public void run() {
        long started = SystemClock.elapsedRealtime();
        EzPdfEditorEngine engine = this.engine;
        TextBlock block = this.block;
        RectF bounds = this.bounds;
        float scale = this.scale;
        Bitmap bitmap;
        synchronized (engine.lock) {
            bitmap = null;
            // A null block, empty bounds, or a zero or negative scale skips rendering and posts a
            // null bitmap.
            if (block != null && !bounds.isEmpty() && !(scale <= 0.0f)) {
                EzPdfEditorPage page = engine.acquirePage(block.pageIndex);
                if (page != null) {
                    // The page is acquired and rendered in the same lock hold, so no other locked
                    // engine call can change it in between.
                    bitmap = engine.renderWithRetry(
                        page, bounds, scale, new BlockRectCallback(
                            block, bounds, 1), "renderBlockUnderlay");
                }
            }
        }
        Bitmap finalBitmap = bitmap;
        // A null bitmap is still posted, so the owner receives a result for every task.
        owner.scheduler.postTask(new ResultRunnable(
            this, finalBitmap, started, 2));
    }
}
