/*
 * Inserts a text block through the engine, saves the page when the insert succeeds, and posts the
 * outcome to the owner's scheduler as an EditTaskCompletion tagged 12.
 */
package app.editor;

import android.graphics.RectF;

import app.jaldetro.engine.EzPdfEditorEngine;
import model.TextStyle;
import logging.Logger2;

import com.applovin.impl.q9_2;

/** Background native insertion for text objects. */
public final class InsertTextTask implements Runnable {
    public final BlockEditController owner;
    public final EzPdfEditorEngine docEngine;
    public final int pageIndex;
    public final RectF bounds;
    public final String text;
    public final TextStyle style;
    public final int lineHeight;

    public InsertTextTask(BlockEditController owner, EzPdfEditorEngine docEngine,
                   int pageIndex, RectF bounds, String text,
                   TextStyle style, int lineHeight) {
        this.owner = owner; this.docEngine = docEngine; this.pageIndex = pageIndex;
        this.bounds = bounds; this.text = text; this.style = style;
        this.lineHeight = lineHeight;
    }

    @Override public final void run() {
        EzPdfEditorEngine doc = docEngine;
        int page = pageIndex;
        RectF b = bounds;
        String content = text;
        TextStyle st = style;
        boolean ok = false;
        // Empty or whitespace-only text never reaches the engine: an error is recorded, ok stays
        // false, and a failing completion is still posted.
        if (content.trim().length() == 0) {
            doc.setError("insertText empty text");
        } else {
            // Bounds are passed as a left, top, right, bottom array; out starts at -1, and its
            // first slot is logged as the new block index.
            float[] boundsArr = {b.left, b.top, b.right, b.bottom};
            int[] out = {-1};
            // Font loading and the insert run together under doc.lock, so no other call that takes
            // that lock can run between them.
            synchronized (doc.lock) {
                doc.loadFamilyFont(st.fontId);
                ok = doc.applyEdit(page, "insertText",
                        new q9_2(out, boundsArr, content, st));
                Logger2.log("EzPdfEditorEngine.insertText ok="
                        + ok + " page=" + page + " block="
                        + out[0] + " bounds="
                        + b.toShortString()
                        + " size=" + st.fontSize
                        + " lineHeight=" + st.lineHeight
                        + " family=" + st.fontId
                        + " textLen=" + content.length()
                        + " error=" + doc.lastError);
            }
        }
        // success is taken before saving, so it reports the insert alone.
        int finalPage = pageIndex; boolean success = ok;
        if (ok) docEngine.savePageContent(finalPage);
        String err = docEngine.getLastError();
        owner.scheduler.postTask(new androidx.lifecycle.EditTaskCompletion(this, success, err, 12));
    }
}
