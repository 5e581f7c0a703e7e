/*
 * Hands blocking tasks to an EditorController queue through enqueueEdit, and lets at most one kind
 * 2 task hold the pending slot at a time. submit rejects a null key and rejects any call once
 * cancelled is set. For a kind 2 key it claims the slot, and it gives the slot back whenever
 * enqueueing fails or throws.
 */
package app.task;

import app.support2.ActionCallback;
import editor.input.EditorController;
import callbacks.DeleteCharCallback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskRunner implements KeyedSlot {
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final AtomicReference pending = new AtomicReference();
    public final EditorController executor;

    public TaskRunner(EditorController executor) {
        if (executor == null) {
            throw new IllegalArgumentException("executor must not be null");
        }
        this.executor = executor;
    }

    @Override
    public final void release(TaskKey taskKey) {
        if (taskKey == null) {
            return;
        }
        AtomicReference atomicReference = this.pending;
        do {
            if (atomicReference.compareAndSet(taskKey, null)) {
                return;
            }
        } while (atomicReference.get() == taskKey);
    }

    public final boolean submit(TaskKey taskKey, BlockingTask taskCallable, ResultCallback resultListener) {
        boolean enqueueEdit;
        if (taskKey == null || this.cancelled.get()) {
            return false;
        }
        // only tasks of kind 2 occupy the single pending slot
        boolean z = taskKey != null && taskKey.kind == 2;
        TaskKey taskKey2 = z ? taskKey : null;
        if (z) {
            AtomicReference atomicReference = this.pending;
            // The slot must be empty. If another key already holds it, the submit is refused; the
            // loop retries only while the slot reads empty.
            while (!atomicReference.compareAndSet(null, taskKey2)) {
                if (atomicReference.get() != null) {
                    return false;
                }
            }
        }
        // Cancellation is checked again after the slot is claimed. A cancel that arrives between
        // the two checks therefore releases the slot and refuses the task.
        if (this.cancelled.get()) {
            release(taskKey2);
            return false;
        }
        try {
            DeleteCharCallback deleteCharCallback = new DeleteCharCallback(10, taskKey, taskCallable);
            ActionCallback actionCallback = new ActionCallback(26, this, taskKey2, resultListener, false);
            enqueueEdit = this.executor.enqueueEdit(deleteCharCallback, actionCallback);
            if (!enqueueEdit) {
                release(taskKey2);
            }
            return enqueueEdit;
        } catch (Throwable th) {
            release(taskKey2);
            throw th;
        }
    }
}
