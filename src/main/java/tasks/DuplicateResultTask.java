package tasks;

import android.graphics.RectF;

import app.editor.BlockActionTask;
import app.editor.MenuActionHandler;
import formatting.BlockFormatter;
import hashing.HashCombiner;

/**
 * The result of BlockActionTask's duplicate, applied on the UI thread: logged either way; on
 * success the new block's area is refreshed like any other committed block edit (the block list
 * learns the block, the page region under it is reloaded) and the queue is told it went idle. On
 * failure the page is left as it was.
 */
public final class DuplicateResultTask implements Runnable {
    public final BlockActionTask task;
    public final boolean ok;
    /** Index of the new block on the page; -1 when the duplicate failed. */
    public final int newIndex;
    /** Bounds of the new block as the engine reports them; null when unknown. */
    public final RectF bounds;
    public final String error;

    public DuplicateResultTask(BlockActionTask task, boolean ok, int newIndex, RectF bounds,
            String error) {
        this.task = task;
        this.ok = ok;
        this.newIndex = newIndex;
        this.bounds = bounds;
        this.error = error;
    }

    @Override
    public void run() {
        HashCombiner.appendAndLog(new StringBuilder("duplicateSelectedBlock done ok=").append(ok)
                .append(" ").append(BlockFormatter.describe(task.block))
                .append(" newIndex=").append(newIndex)
                .append(" bounds=").append(bounds)
                .append(" error="), error);
        if (!ok) {
            return;
        }
        MenuActionHandler host = task.owner;
        // Without bounds from the engine the copy is assumed to sit where the original was.
        RectF area = bounds != null ? bounds : task.block.bounds;
        host.blockFormatter.refreshBlock(newIndex, task.block.pageIndex, 2, area);
        host.blockFormatter.beginRefresh();
        host.dispatcher.reloadRegion(area);
        host.blockFormatter.endRefresh();
        host.executor.notifyIdle();
    }
}
