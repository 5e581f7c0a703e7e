/*
 * Acts on state it shares with TextEditQueue: the pending refresh page and dirty flag in mode 0,
 * and the suspended flag and queued release callbacks in the other mode.
 */
package app.editor;

import app.jaldetro.engine.EzPdfEditorEngine;
import logging.Logger2;
import tasks.PageRefreshTask;

import java.util.ArrayList;

/**
 * Queue housekeeping: mode 0 starts the pending page refresh, any other mode marks
 * the queue suspended and runs the queued release callbacks.
 */
public final class QuiescenceTask implements Runnable {
    public final int mode;
    public final TextEditQueue owner;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                TextEditQueue queue = this.owner;
                final int page = queue.pendingPage;
                final boolean identityKnown = queue.dirty;
                // Both fields are cleared before the early return, so a request is consumed even
                // when no document is open; a negative page means no refresh was requested.
                queue.pendingPage = -1;
                queue.dirty = false;
                if (page < 0) return;
                EzPdfEditorEngine document = queue.docManager.getDocumentEditor();
                if (document != null)
                    queue.enqueue(new PageRefreshTask(this, document, page, identityKnown), true);
                return;
            }
            default: {
                TextEditQueue queue = this.owner;
                ArrayList<Runnable> drained;
                // Copying and clearing the list under the lock lets the callbacks run without the
                // queue lock held.
                synchronized (queue.lock) {
                    queue.suspended = true;
                    drained = new ArrayList<>(queue.queuedTasks);
                    queue.queuedTasks.clear();
                }
                for (Runnable task : drained) {
                    try {
                        task.run();
                    } catch (Throwable t) {
                        // A failing callback is logged, and the rest still run.
                        Logger2.log("release quiescence callback failed: "
                                + t.getMessage());
                    }
                }
                return;
            }
        }
    }
    public QuiescenceTask(TextEditQueue queue, int type) {
        this.mode = type;
        this.owner = queue;
    }
}
