package androidx.lifecycle;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

import app.editor.BlockActionTask;
import app.editor.BlockLoader;
import app.editor.BlockTranslator;
import app.editor.BlockStyleTask;
import app.editor.EditCallback;
import app.editor.EditState;
import app.editor.EditResultTask;
import app.editor.EngineCallTask;
import app.editor.InsertImageTask;
import app.editor.InsertTextTask;
import app.editor.MenuActionHandler;
import app.editor.PageEditTask;
import app.editor.ResultCallback;
import app.editor.SetCaretTask;
import app.editor.TextEditController;
import app.editor.TextEditQueue;
import app.editor.GuardedTask;
import app.editor.ActionTask;
import app.pdf.render2.CallbackHolder;
import app.text.TextSelectionHelper;
import blocks.TextBlock;
import formatting.BlockFormatter;
import hashing.HashCombiner;
import logging.Logger2;

/**
 * The step of an editor worker task that runs after it: a task, its success flag and one value,
 * and the kind says whose. Each editor task posts its outcome back to the UI thread through its
 * TextEditQueue (postTask), except kind 8, which TextEditQueue.enqueue hands to the worker.
 * <ul>
 * <li>2, BlockLoader's page blocks for its BlockFormatter (flag: the page is editable; value: the
 * blocks, a new list); when they are the edited page's, they become its EditState block stack;</li>
 * <li>3, BlockTranslator's group move for its TextSelectionHelper (flag: moved and saved; value:
 * the engine's last error);</li>
 * <li>4, BlockActionTask's delete (value: the engine's last error);</li>
 * <li>5, EditResultTask's bring-to-front / send-to-back (value: the error);</li>
 * <li>8, TextEditQueue.enqueue: value is the queued task, run on the worker, and the flag is the
 * enqueue call's countEdit;</li>
 * <li>9, EngineCallTask's native text edit (value: the status line);</li>
 * <li>10, PageEditTask's page save (value: the error, null when saved);</li>
 * <li>12, InsertTextTask and 13, InsertImageTask (value: the error);</li>
 * <li>14, BlockStyleTask's range style (value: the error);</li>
 * <li>15, SetCaretTask (value: the block's rect after the caret moved, null on failure).</li>
 * </ul>
 * Any other kind throws, so a missing branch shows instead of doing nothing.
 */
public final class EditTaskCompletion implements Runnable {
    public final Object task;
    public final boolean ok;
    public final Object value;
    public final int kind;

    public EditTaskCompletion(Object task, boolean ok, Object value, int kind) {
        this.task = task;
        this.ok = ok;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                BlockLoader loader = (BlockLoader) task;
                ArrayList<TextBlock> blocks = (ArrayList<TextBlock>) value;
                BlockFormatter formatter = loader.owner;
                boolean taken = formatter.acceptBlocks(loader.pageIndex, loader.stamp, ok, blocks);
                Logger2.log("loadBlocks done page=" + loader.pageIndex + " editable=" + ok
                        + " blocks=" + blocks.size() + (taken ? "" : " stale, dropped"));
                // The blocks of the page being edited become the state's block stack, which taps
                // are matched against.
                EditState state = (EditState) formatter.editState;
                if (taken && state.pageIndex == loader.pageIndex) {
                    state.undoStack.clear();
                    state.undoStack.addAll(blocks);
                }
                // The page's blocks changed, so the editor's view draws them again.
                if (taken && formatter.hostView instanceof View) {
                    ((View) formatter.hostView).invalidate();
                }
                return;
            }
            case 3: {
                BlockTranslator move = (BlockTranslator) task;
                HashCombiner.appendAndLog(new StringBuilder(move.text).append(" done ok=").append(ok)
                        .append(" blocks=").append(move.blocks.size())
                        .append(" from=").append(move.oldBounds)
                        .append(" to=").append(move.newBounds)
                        .append(" error="), (String) value);
                TextSelectionHelper helper = move.owner;
                TextEditQueue queue = (TextEditQueue) helper.secondary;
                if (ok) {
                    // The document now has the blocks where the screen showed them: both the area
                    // they left and the one they reached are rendered again.
                    ((CallbackHolder) helper.tertiary).reloadRegion(move.oldBounds, move.newBounds);
                    queue.notifyIdle();
                    return;
                }
                // The document kept the old geometry, so the blocks the screen showed moved go
                // back: the rect copied before the move, images through the reverse matrix, and
                // the anchor they had.
                for (int i = 0; i < move.blocks.size(); i++) {
                    TextBlock block = (TextBlock) move.blocks.get(i);
                    RectF before = i < move.oldRects2.length ? move.oldRects2[i] : null;
                    if (block == null || before == null) {
                        continue;
                    }
                    block.bounds.set(before);
                    Matrix back = i < move.newMatrices.length ? move.newMatrices[i] : null;
                    if (block.isImage() && back != null && block.matrix != null) {
                        block.matrix.postConcat(back);
                    }
                    if (i < move.handles.length) {
                        block.anchor = move.handles[i];
                    }
                }
                TextEditQueue.failEdit(queue, move.text, (String) value);
                queue.view.invalidate();
                return;
            }
            case 4: {
                BlockActionTask action = (BlockActionTask) task;
                TextBlock block = action.block;
                HashCombiner.appendAndLog(new StringBuilder("deleteSelectedBlock done ok=").append(ok)
                        .append(" ").append(BlockFormatter.describe(block))
                        .append(" error="), (String) value);
                // On failure the page is left as it was.
                if (ok) {
                    MenuActionHandler host = action.owner;
                    // The block is gone, so it can no longer stay selected; its old area is
                    // redrawn without it.
                    host.state.clearSelection();
                    reload(host, block.bounds);
                }
                return;
            }
            case 5: {
                EditResultTask result = (EditResultTask) task;
                TextBlock block = (TextBlock) result.status;
                // success picked the direction when the reorder was queued.
                String op = result.success ? "bringBlockToFront" : "sendBlockToBack";
                HashCombiner.appendAndLog(new StringBuilder(op).append(" done ok=").append(ok)
                        .append(" ").append(BlockFormatter.describe(block))
                        .append(" error="), (String) value);
                if (ok) {
                    MenuActionHandler host = (MenuActionHandler) result.context;
                    host.blockFormatter.refreshBlock(block.blockIndex, block.pageIndex, 2, block.bounds);
                    reload(host, block.bounds);
                }
                return;
            }
            case 8: {
                TextEditQueue queue = (TextEditQueue) task;
                // A failing task is logged so the worker thread goes on with the next one.
                try {
                    ((Runnable) value).run();
                } catch (Throwable t) {
                    Logger2.log("editor task failed: " + t.getClass().getSimpleName() + ": " + t.getMessage());
                } finally {
                    // enqueue raised the count before submitting. When the last queued task is
                    // done, the idle check runs on the UI thread; it does nothing if more work
                    // was queued meanwhile or onFinish was replaced. Only a counted edit
                    // (countEdit) starts it, so the batch save and the undo probe, queued
                    // uncounted, don't start another round.
                    if (queue.pendingCount.decrementAndGet() == 0 && ok) {
                        ActionTask finish = queue.onFinish;
                        if (finish != null) {
                            queue.view.post(new GuardedTask(queue, finish, 0));
                        }
                    }
                }
                return;
            }
            case 9: {
                EngineCallTask call = (EngineCallTask) task;
                String status = (String) value;
                HashCombiner.appendAndLog(new StringBuilder("nativeText ").append(call.operationName)
                        .append(" done ok=").append(ok).append(" ")
                        .append(TextEditQueue.describeBlock(call.block)).append(" status="), status);
                if (ok) {
                    call.host.notifyIdle();
                    return;
                }
                // A failure the edit's listener accepts is dropped; any other one is the queue's
                // first failure or only logged there.
                EditCallback listener = call.listener;
                if (listener != null && (listener.isIgnorable(status)
                        || listener.shouldIgnore(status, call.block, call.flag))) {
                    return;
                }
                TextEditQueue.failEdit(call.host, call.operationName, status);
                return;
            }
            case 10: {
                PageEditTask save = (PageEditTask) task;
                TextEditQueue queue = (TextEditQueue) save.owner;
                if (!ok) {
                    TextEditQueue.failEdit(queue, "savePageContent", (String) value);
                }
                // In mode 0 the listener is kept in the block field; it gets the save's outcome.
                ResultCallback callback = (ResultCallback) save.block;
                if (callback != null) {
                    callback.onResult(ok);
                }
                return;
            }
            case 12: {
                InsertTextTask insert = (InsertTextTask) task;
                HashCombiner.appendAndLog(new StringBuilder("insertTextBlock done ok=").append(ok)
                        .append(" page=").append(insert.pageIndex)
                        .append(" bounds=").append(insert.bounds)
                        .append(" error="), (String) value);
                if (ok) {
                    insert.owner.renderer.reloadRegion(insert.bounds);
                    insert.owner.scheduler.notifyIdle();
                }
                return;
            }
            case 13: {
                InsertImageTask insert = (InsertImageTask) task;
                HashCombiner.appendAndLog(new StringBuilder("insertImageBlock done ok=").append(ok)
                        .append(" page=").append(insert.pageIndex)
                        .append(" bounds=").append(insert.targetBounds)
                        .append(" error="), (String) value);
                if (ok) {
                    insert.owner.renderer.reloadRegion(insert.targetBounds);
                    insert.owner.scheduler.notifyIdle();
                }
                return;
            }
            case 14: {
                BlockStyleTask style = (BlockStyleTask) task;
                HashCombiner.appendAndLog(new StringBuilder("applyBlockRangeStyle done ok=").append(ok)
                        .append(" ").append(BlockFormatter.describe(style.block))
                        .append(" error="), (String) value);
                if (ok) {
                    MenuActionHandler host = style.owner;
                    host.blockFormatter.refreshBlock(style.block.blockIndex, style.pageIndex, 2, style.rect);
                    reload(host, style.rect);
                }
                return;
            }
            case 15: {
                SetCaretTask caret = (SetCaretTask) task;
                RectF blockRect = (RectF) value;
                Logger2.log("setActiveCaret done ok=" + ok + " " + BlockFormatter.describe(caret.block)
                        + " rect=" + blockRect);
                TextEditController controller = caret.owner;
                // Only the block still being edited takes the result.
                if (ok && controller.editState.activeBlock == caret.block) {
                    if (blockRect != null) {
                        caret.block.bounds.set(blockRect);
                    }
                    controller.scheduleCaretRefresh();
                }
                // The caret move is done: the newest pending caret, if any, is sent next, and
                // otherwise layoutInProgress is cleared.
                controller.scheduleLayoutUpdate();
                return;
            }
            default:
                throw new UnsupportedOperationException("EditTaskCompletion kind " + kind);
        }
    }

    /** Redraws area on the page, as the other block edits do once committed, and reports idle. */
    private static void reload(MenuActionHandler host, RectF area) {
        host.blockFormatter.beginRefresh();
        host.dispatcher.reloadRegion(area);
        host.blockFormatter.endRefresh();
        host.executor.notifyIdle();
    }
}
