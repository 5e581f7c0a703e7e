/*
 * Loads the text blocks of one page as a Runnable task and hands them back through the formatter's
 * queue. run first checks that the engine is not closed, that the page index is non-negative and
 * that the host document has a non-zero native handle. Only when all three hold does it ask the
 * engine for the page's blocks. Failures are logged and turn into an empty list, so the posted
 * completion always gets a non-null list, a fresh copy, along with the editable flag.
 */
package app.editor;

import com.briteto.pdf.PdfCore;

import java.util.ArrayList;

import formatting.BlockFormatter;
import app.pdf.storage.SettingsResult;
import app.jaldetro.engine.EzPdfEditorEngine;
import logging.Logger2;

public final class BlockLoader implements Runnable {

    public final EzPdfEditorEngine model;
    public final int pageIndex;
    public final long stamp;
    public final BlockFormatter owner;

    public BlockLoader(BlockFormatter blocks, EzPdfEditorEngine session, int page, long stamp) {
        this.owner = blocks;
        this.model = session;
        this.pageIndex = page;
        this.stamp = stamp;
    }

    public final void run() {
        ArrayList blocks;
        boolean editable = false;
        try {
            EzPdfEditorEngine session = model;
            int pageNo = pageIndex;
            // A closed engine, a negative page or a missing host leaves editable false, and the
            // block fetch below is then skipped entirely.
            if (!session.closed && pageNo >= 0) {
                SettingsResult host = session.host;
                if (host != null) {
                    // If host.value is not a PdfCore, the cast throws; the catch below logs it and
                    // editable stays false.
                    long nativeDoc = ((PdfCore) host.value).handle;
                    editable = !(nativeDoc == 0L)
                            && nativeDoc != 0L;
                }
            }
        } catch (Throwable e) {
            Logger2.log("loadBlocks pageEditable failed page=" + pageIndex + " error=" + e.getClass().getSimpleName() + ": " + e.getMessage());
        }

        // A failed block fetch is logged and replaced by an empty list, but editable stays true in
        // the completion.
        if (editable) {
            try {
                blocks = model.getPageBlocks(pageIndex);
            } catch (Throwable e) {
                Logger2.log("loadBlocks fatal page=" + pageIndex + " error=" + e.getClass().getSimpleName() + ": " + e.getMessage());
                blocks = new ArrayList();
            }
        } else {
            blocks = null;
        }
        if (blocks == null) {
            blocks = new ArrayList();
        } else {
            // The completion gets its own copy, so it never holds the same list object that
            // getPageBlocks returned.
            blocks = new ArrayList(blocks);
        }

        BlockFormatter fmt = owner;
        ((TextEditQueue) fmt.queue).postTask(new androidx.lifecycle.EditTaskCompletion(this, editable, blocks, 2));
    }
}
