package tasks;

import app.editor.QuiescenceTask;
import app.editor.TextEditQueue;
import app.jaldetro.engine.EzPdfEditorEngine;
import hashing.HashCombiner;

/**
 * The pending page refresh that QuiescenceTask mode 0 queues once the editor's queue has been
 * quiet: on the worker, a page the queue marked dirty has its edits written into its content
 * first; back on the UI thread a failed save is reported as a failed edit, and otherwise the
 * queue reloads the document and goes idle, so the page shows what the engine now holds.
 */
public final class PageRefreshTask implements Runnable {
    public final QuiescenceTask owner;
    public final EzPdfEditorEngine document;
    public final int pageIndex;
    /** The queue's dirty flag when the refresh was taken: the page holds unsaved edits. */
    public final boolean dirty;

    public PageRefreshTask(QuiescenceTask owner, EzPdfEditorEngine document, int pageIndex, boolean dirty) {
        this.owner = owner;
        this.document = document;
        this.pageIndex = pageIndex;
        this.dirty = dirty;
    }

    @Override
    public void run() {
        boolean saved = true;
        String error = null;
        if (dirty) {
            saved = document.savePageContent(pageIndex);
            error = saved ? null : document.getLastError();
        }
        final boolean ok = saved;
        final String reason = error;
        final TextEditQueue queue = owner.owner;
        queue.postTask(() -> {
            HashCombiner.appendAndLog(new StringBuilder("pageRefresh done ok=").append(ok)
                    .append(" page=").append(pageIndex)
                    .append(" dirty=").append(dirty)
                    .append(" error="), reason);
            if (ok) {
                queue.finishEdit(null);
            } else {
                TextEditQueue.failEdit(queue, "savePageContent", reason);
            }
        });
    }
}
