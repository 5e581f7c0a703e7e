package app.dispatch;

import android.graphics.Bitmap;
import android.os.SystemClock;

import app.editor.BlockEditController;
import app.editor.EditState;
import app.editor.RenderUnderlayTask;
import logging.Logger2;

/**
 * A worker's result handed to the UI thread; the kind says whose:
 * <ul>
 * <li>2, from RenderUnderlayTask: the rendered underlay of the active block. It becomes the
 * editor's cached block bitmap only while it is still the render asked for last (the token is
 * EditState.blockVersion, and the block is still the cached one); a stale or unused bitmap is
 * recycled. A failed render (no bitmap) lets the next request queue the same render again.</li>
 * </ul>
 */
public final class ResultRunnable implements Runnable {
    public final Object source;
    public final Object result;
    /** SystemClock.elapsedRealtime() when the work started, for the log line. */
    public final long started;
    public final int kind;

    public ResultRunnable(Object source, Object result, long started, int kind) {
        this.source = source;
        this.result = result;
        this.started = started;
        this.kind = kind;
    }

    @Override
    public void run() {
        RenderUnderlayTask task = (RenderUnderlayTask) source;
        Bitmap bitmap = (Bitmap) result;
        BlockEditController owner = task.owner;
        EditState state = owner.state;
        // The task carries page (tileX), block (tileY) and the token it was queued with (tileSize).
        boolean current = state.blockVersion == task.tileSize
                && state.cachedBlockA == task.tileX
                && state.cachedBlockB == task.tileY;
        Logger2.log("renderBlockUnderlay done page=" + task.tileX + " block=" + task.tileY
                + " ok=" + (bitmap != null) + " current=" + current
                + " ms=" + (SystemClock.elapsedRealtime() - started));
        if (!current || bitmap == null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (current && owner.lastPage == task.tileX && owner.lastBlock == task.tileY) {
                owner.lastPage = -1;
            }
            return;
        }
        Bitmap old = state.blockBitmap;
        if (old != null && old != bitmap && !old.isRecycled()) {
            old.recycle();
        }
        state.blockBitmap = bitmap;
        state.cachedBlockRect.set(task.bounds);
        // The cache keeps the scale it was made at in blockRotation (see updateCachedBitmap).
        state.blockRotation = task.scale;
        owner.view.invalidate();
    }
}
