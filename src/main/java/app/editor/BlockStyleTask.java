/*
 * Applies a text style to a block through the editor engine on a worker thread and posts the
 * outcome through owner.executor. The style's font family is loaded and the edit applied while
 * holding the engine lock, so no other locked engine call runs between those two steps. Saving and
 * reading the last error happen after the lock is released.
 */
package app.editor;

import android.graphics.RectF;

import app.jaldetro.engine.BlockStyleEdit;
import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;
import model.TextStyle;

public final class BlockStyleTask implements Runnable {
    public final EzPdfEditorEngine doc;
    public final int pageIndex;
    public final TextBlock block;
    public final int startIndex;
    public final int endIndex;
    public final MenuActionHandler owner;
    public final TextStyle style;

    public BlockStyleTask(MenuActionHandler owner, EzPdfEditorEngine doc, TextBlock block,
                   TextStyle style, int startIndex, int endIndex,
                   int pageIndex, RectF rect) {
        this.owner = owner;
        this.doc = doc;
        this.block = block;
        this.style = style;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.pageIndex = pageIndex;
        this.rect = rect;
    }

    public final RectF rect;

    @Override
    public final void run() {
        EzPdfEditorEngine doc = this.doc;
        TextBlock block = this.block;
        TextStyle style = this.style;
        int offset = this.startIndex;
        boolean ok;
        synchronized (doc.lock) {
            doc.loadFamilyFont(style.fontId);
            ok = doc.applyBlockEdit(block, "applyBlockRangeStyle",
                    new BlockStyleEdit(block, offset, style));
        }
        // The page is saved only when the engine accepted the edit; the error string is read
        // either way and sent along with the result.
        if (ok) doc.savePageContent(endIndex);
        String err = doc.getLastError();
        owner.executor.postTask(new androidx.lifecycle.EditTaskCompletion(this, ok, err, 14));
    }
}
