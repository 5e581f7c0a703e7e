/*
 * Runs one of two history jobs chosen by mode. Mode 0 undoes all edits on every page in the
 * engine's page cache and saves each page that changed. It then posts a HistoryResultTask with the
 * current page, a changed flag and the last error. Any other mode only asks whether pageIndex can
 * undo and redo, and posts the two flags through an UndoStateUpdater. Page-cache reads happen
 * while holding the engine's lock, while the undo and save calls run outside it.
 */
package app.editor;

import app.jaldetro.engine.EzPdfEditorEngine;
import logging.Logger2;
import content.ContentNode;
import results.HistoryResultTask;

public final class HistoryTask implements Runnable {

    public final EzPdfEditorEngine model;
    public final int pageIndex;

    public final int mode;

    public final ContentNode owner;

    public HistoryTask(ContentNode nodeContext, EzPdfEditorEngine session, int page, int mode) {
        this.mode = mode;
        this.owner = nodeContext;
        this.model = session;
        this.pageIndex = page;
    }

    public final void run() {

        switch (mode) {
            case 0: {
                EzPdfEditorEngine session = model;

                int[] cachedPages;
                Object lock = session.lock;
                synchronized (lock) {
                    cachedPages = session.pageCache.z();
                }
                boolean changed = false;

                // Undo every pending edit of each cached page, with a cap on the number of steps.
                for (int idx = 0; idx < cachedPages.length; idx++) {
                    int pageNo = cachedPages[idx];
                    int count = 0;
                    boolean undone = false;
                    while (model.canUndo(pageNo)) {
                        int step = count + 1;
                        // count is checked before it advances, so at most 100001 undos run per
                        // page before the loop stops.
                        if (count > 100000) {
                            break;
                        }
                        // A failed undo ends this page's loop, but the undos already done still
                        // count and still lead to a save.
                        if (!model.undo(pageNo)) {
                            break;
                        }
                        undone = true;
                        count = step;
                    }
                    if (undone) {
                        changed = true;
                        // A failed save is only logged; changed stays true and the loop moves on
                        // to the next page.
                        if (!model.savePageContent(pageNo)) {
                            Logger2.log("discardAllEdits savePageContent FAILED page=" + pageNo + " error=" + model.getLastError());
                        }
                    }
                }

                // Read once after all pages, so it holds whatever error the engine recorded last.
                String error = model.getLastError();

                int curPage = 0;
                session = model;
                synchronized (session.lock) {
                    curPage = session.pageCache.currentPage;
                }
                ContentNode nodeRef = owner;
                TextEditQueue queue = (TextEditQueue) nodeRef.queue;
                queue.postTask(new HistoryResultTask(this, curPage, changed, error));
                return;
            }
            default: {
                boolean canUndo = false;
                boolean canRedo = false;
                int pageNo = pageIndex;
                // If either probe throws, both flags stay false and the failure is only logged.
                try {
                    canUndo = model.canUndo(pageNo);
                    canRedo = model.canRedo(pageNo);
                } catch (Throwable th) {
                    Logger2.log("history probe failed page=" + pageNo + " error=" + th.getMessage());
                }
                ContentNode nodeRef = owner;
                ((TextEditQueue) nodeRef.queue).postTask(new UndoStateUpdater(this, canUndo, canRedo));
            }
        }
    }
}
