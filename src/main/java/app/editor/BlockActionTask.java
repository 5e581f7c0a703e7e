/*
 * Runs one block menu action away from the view and hands its outcome back through the owner's
 * executor. The action code picks the path: 0 duplicates a text block while holding the engine
 * lock, and every other value deletes the block through the engine's edit helper. Both paths save
 * the page only after the engine edit succeeds. Both then post a result task carrying the success
 * flag and the engine's last error, and a duplicate also carries the new block index and its
 * bounds.
 */
package app.editor;

import android.graphics.RectF;

import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;
import callbacks.BlockEditCallback;
import com.briteto.pdf.edit.EzPdfEditorPage;
import tasks.DuplicateResultTask;

/** Duplicates (action 0) or deletes a block through the engine and posts the
 * result back to the owner. */
public final class BlockActionTask implements Runnable {
    public final int action;
    public final MenuActionHandler owner;
    public final EzPdfEditorEngine engine;
    public final TextBlock block;
    public final int index;

    public BlockActionTask(MenuActionHandler owner, EzPdfEditorEngine engine, TextBlock block,
                         int index, int action) {
        this.action = action;
        this.owner = owner;
        this.engine = engine;
        this.block = block;
        this.index = index;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                EzPdfEditorEngine engine = this.engine;
                TextBlock block = this.block;
                int newIndex;
                synchronized (engine.lock) {
                    newIndex = -1;
                    if (block == null || !block.isText()) {
                        engine.setError("duplicateBlock invalid text block");
                    } else {
                        engine.pageCache.E(block.pageIndex);
                        EzPdfEditorPage page = engine.acquirePage(block.pageIndex);
                        if (page == null) {
                            engine.setError("duplicateBlock no native page");
                        } else {
                            newIndex = page.duplicateBlock(block.blockIndex);
                            // A successful duplicate clears the engine error so no stale message
                            // is posted; a negative index copies the page's own error instead.
                            if (newIndex >= 0) engine.lastError = "";
                            else engine.lastError = page.lastError();
                        }
                    }
                }
                // With a null block newIndex stays -1, so the && stops before this.block.pageIndex
                // is read; a failed save also turns ok false, which skips the bounds lookup.
                boolean ok = newIndex >= 0 && engine.savePageContent(this.block.pageIndex);
                RectF bounds = ok
                    ? MenuActionHandler.findBlockBounds(engine, this.block.pageIndex, newIndex)
                    : null;
                String error = engine.getLastError();
                this.owner.executor.postTask(new DuplicateResultTask(
                    this, ok, newIndex, bounds, error));
                break;
            }
            // Any action other than 0 deletes; the save result is not folded into ok, which
            // reports only the delete itself.
            default: {
                EzPdfEditorEngine engine = this.engine;
                TextBlock block = this.block;
                boolean ok = engine.applyImageEdit(block, "deleteBlock",
                    new BlockEditCallback(block, 27));
                if (ok) engine.savePageContent(block.pageIndex);
                String error = engine.getLastError();
                this.owner.executor.postTask(new androidx.lifecycle.EditTaskCompletion(
                    this, ok, error, 4));
                break;
            }
        }
    }
}
