/*
 * Background task for page-level engine work, with two unrelated jobs chosen by the constructor:
 * saving a page's content, or clearing a block's insert style override and reading the block's
 * style back. Each job posts its result as a new task to a queue.
 */
package app.editor;

import app.jaldetro.engine.EzPdfEditorEngine;
import callbacks.StyleResultTask;
import com.briteto.pdf.edit.EzPdfEditorPage;
import blocks.TextBlock;
import model.TextStyle;

/**
 * Mode 0 saves a page and posts the result; mode 1 clears a block's insert style
 * override and posts the block's style.
 */
public final class PageEditTask implements Runnable {
    public final int mode;
    /**
     * Holds a TextEditQueue in mode 0 and a TextEditController in mode 1; block likewise holds the
     * ResultCallback or the TextBlock, and index holds the page or the align argument.
     */
    public final Object owner;
    public final int index;
    public final Object block;
    public final EzPdfEditorEngine document;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                boolean saved;
                final EzPdfEditorEngine document = this.document;
                saved = document.savePageContent(this.index);
                // The error text is read only after a failed save.
                final String error = saved ? null : document.getLastError();
                ((TextEditQueue) this.owner).postTask(
                        new androidx.lifecycle.EditTaskCompletion(this, saved, error, 10));
                return;
            }
            default: {
                EzPdfEditorEngine document = this.document;
                TextBlock block = (TextBlock) this.block;
                synchronized (document.lock) {
                    if (block != null) {
                        EzPdfEditorPage instance = document.acquirePage(block.pageIndex);
                        if (instance != null) {
                            instance.clearInsertStyleOverride();
                        }
                    }
                }
                // The style is read after the lock is released, and nothing is posted when it
                // comes back null.
                TextStyle style = this.document.getBlockStyle((TextBlock) this.block);
                if (style != null) {
                    ((TextEditController) this.owner).taskQueue.postTask(
                            new StyleResultTask(11, this, style));
                }
                return;
            }
        }
    }

    public PageEditTask(TextEditController parent, EzPdfEditorEngine doc, TextBlock target, int align) {
        mode = 1;
        owner = parent;
        document = doc;
        block = target;
        index = align;
    }

    public PageEditTask(TextEditQueue queue, EzPdfEditorEngine doc, int page, ResultCallback callback) {
        mode = 0;
        owner = queue;
        document = doc;
        block = callback;
        index = page;
    }
}
