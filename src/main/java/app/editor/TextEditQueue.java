/*
 * Serialises document text edits onto one background thread and posts follow-up work back through
 * the view. enqueue refuses work once the queue is closed and otherwise counts it in pendingCount;
 * postTask sends work to the view. Both bump version under lock, and submitFinish captures that
 * version when it schedules a finish. Failures go through failEdit, which keeps only the first
 * reason, and completed edits go through finishEdit, which reloads the host and then runs onIdle.
 */
package app.editor;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import app.dispatch.FinishDispatchTask;
import app.pdf.render.ReaderGestureHandler;
import app.pdf.render2.CallbackHolder;
import app.jaldetro.engine.EzPdfEditorEngine;
import shared.TaggedHolder;
import blocks.TextBlock;
import logging.Logger2;
import flags.FlagUtils;
import hashing.HashCombiner;

public final class TextEditQueue {
    public final EditState state;
    public final Object lock = new Object();
    public final HashSet pendingTasks = new HashSet<>();
    public final QuiescenceTask clearTask;
    public final TaggedHolder docManager;
    public boolean closed;
    public int editCount;
    public boolean suspended;
    public final ArrayList queuedTasks = new ArrayList<>();
    /**
     * Raised before work is handed to the worker and lowered again if the executor rejects it, so
     * a rejected task is never counted.
     */
    public final AtomicInteger pendingCount = new AtomicInteger();
    public int pendingPage = -1;
    public boolean dirty;
    // Non-null once an edit failed; holds the reason.
    public String error;
    public ActionTask onFail;
    // Runs after a finished edit has reloaded the host.
    public ActionTask onIdle;
    public volatile ActionTask onFinish;
    /**
     * Bumped under lock each time enqueue accepts a task or postTask posts one; submitFinish
     * copies the current value into its dispatch task.
     */
    public long version;
    public final ReaderGestureHandler view;
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public final CallbackHolder host;

    public TextEditQueue(ReaderGestureHandler view, TaggedHolder docManager, EditState state, CallbackHolder host) {
        this.clearTask = new QuiescenceTask(this, 0);
        this.view = view;
        this.docManager = docManager;
        this.state = state;
        this.host = host;
    }

    /**
     * Builds a one-line log label: null gives "block=none", otherwise the type, index, page and
     * short bounds string, for example "block=<type>#3 page=0 bounds=[l,t][r,b]".
     */
    public static String describeBlock(TextBlock b) {
        if (b == null) return "block=none";
        return "block=" + HashCombiner.describe(b.type) + "#" + b.blockIndex +
                " page=" + b.pageIndex + " bounds=" + b.bounds.toShortString();
    }

    public static void failEdit(TextEditQueue q, String op, String reason) {
        // A null or empty reason is replaced by text naming op, so op "endTextEdit" gives
        // "endTextEdit refused and gave no reason".
        String why = (reason != null && reason.length() != 0)
                ? reason : FlagUtils.concat(op, " refused and gave no reason");
        Logger2.log("nativeText " + op + " FAILED, edit not materialised: " + why);
        // Only the first failure is stored and runs onFail; while error stays non-null, later
        // failures are only logged.
        if (q.error == null) {
            q.error = why;
            ActionTask onFail = q.onFail;
            if (onFail != null) onFail.run();
        }
    }

    public final void finishEdit(EditListener edit) {
        // The listener's onFinish runs before the host reloads and its onStart after it, and
        // onIdle runs last, so idle observers see the reloaded host.
        if (edit != null) edit.onFinish();
        host.reloadFully();
        if (edit != null) edit.onStart();
        notifyIdle();
    }

    public final void reset() {
        pendingPage = -1;
        dirty = false;
        this.view.removeCallbacks(clearTask);
    }

    public final boolean submitFinish(FinishOnce task) {
        synchronized (this.lock) {
            // Returns false when the queue is closed, the task has already finished, or the
            // executor rejects the job; true only once the dispatch task has been handed to the
            // worker.
            if (closed) return false;
            if (task.done.get()) {
                return false;
            }
            long v = version;
            try {
                worker.execute(new FinishDispatchTask(this, task, v, 1));
                return true;
            } catch (RejectedExecutionException e) {
                return false;
            }
        }
    }

    public final boolean enqueue(Runnable task, boolean countEdit) {
        synchronized (lock) {
            if (closed) return false;
            pendingCount.incrementAndGet();
            try {
                worker.execute(new androidx.lifecycle.EditTaskCompletion(this, countEdit, task, 8));
                // version advances only when execute succeeds; a rejection undoes the count
                // increment and returns false.
                version++;
                return true;
            } catch (RejectedExecutionException e) {
                pendingCount.decrementAndGet();
                return false;
            }
        }
    }

    public final void notifyIdle() {
        ActionTask idle = onIdle;
        if (idle != null) idle.run();
    }

    public final void postTask(Runnable task) {
        synchronized (lock) {
            if (closed) return;
            version++;
        }
        // The view post happens outside the lock; only the closed check and the version bump are
        // guarded.
        view.post(new GuardedTask(this, task, 1));
    }

    public final void highlightRect(int page, RectF rect, ResultCallback callback) {
        EzPdfEditorEngine doc = docManager.getDocumentEditor();
        if (doc == null || page < 0) return;
        new RectF(rect);
        enqueue(new PageEditTask(this, doc, page, callback), true);
    }

    public final void beginEdit(TextBlock block, ResultCallback callback) {
        if (block == null) return;
        EzPdfEditorEngine doc = docManager.getDocumentEditor();
        if (doc == null) return;
        // Pending page state and the clear task are dropped before the new block's edit is queued.
        reset();
        enqueue(new androidx.core.view.h1_2(this, doc, block,
                callback, 2), true);
    }

    public final void queueNativeText(String label, TextBlock block, BlockEditAction edit,
                               int caret, TextEditController controller, EditCallback callback,
                               boolean countEdit) {
        EzPdfEditorEngine doc = docManager.getDocumentEditor();
        if (doc == null || block == null) return;
        this.editCount++;
        // Edit state and a copy of the block's bounds are captured here on the calling thread, so
        // the worker task sees them as they were at queue time even if they change later.
        int gen = state.generation;
        TextBlock active = state.activeBlock;
        boolean needsInsert = state.needsLayout;
        RectF frozen = new RectF(block.bounds);
        String what = HashCombiner.builder("nativeText ", label, " queue ")
                .append(describeBlock(block))
                .append(" caret=").append(caret)
                .append(" textLen=").append(state.textBuffer.length()).toString();
        Logger2.log(what);
        enqueue(new EngineCallTask(this, edit, doc, label, block, active, gen,
                needsInsert, callback, controller, caret, countEdit,
                frozen), true);
    }

    /**
     * Closes the engine's native text session on {@code block} (TextEditController.endEdit): on
     * the worker the session ends and the page is saved; back on the UI thread a failed save is
     * reported as a failed edit and the queue finishes the edit with {@code listener} (reload,
     * idle). Without a document or block the listener is told at once.
     */
    public final void endNativeEdit(TextBlock block, EditListener listener) {
        EzPdfEditorEngine doc = docManager.getDocumentEditor();
        if (doc == null || block == null) {
            if (listener != null) {
                listener.onFinish();
                listener.onStart();
            }
            return;
        }
        enqueue(() -> {
            // Ending the text session is guarded by the engine lock; the save runs after the lock
            // is released and still runs when no page is returned.
            synchronized (doc.lock) {
                com.briteto.pdf.edit.EzPdfEditorPage page = doc.acquirePage(block.pageIndex);
                if (page != null) {
                    page.endTextEdit();
                }
            }
            boolean saved = doc.savePageContent(block.pageIndex);
            // The last error is read on the worker right after the failed save and carried into
            // the task posted to the view.
            String error = saved ? null : doc.getLastError();
            postTask(() -> {
                Logger2.log("endNativeEdit done ok=" + saved + " " + describeBlock(block));
                if (!saved) {
                    failEdit(this, "endTextEdit", error);
                }
                // finishEdit runs whether or not the save succeeded, so the listener is told in
                // both cases.
                finishEdit(listener);
            });
        }, true);
    }
}
