package persist;

import android.graphics.RectF;

import app.editor.BlockEditController;
import app.editor.TextEditQueue;
import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;
import hashing.HashCombiner;
import model.TextStyle;

/**
 * Writes the edited text of an existing text block into the document when its edit ends
 * (TextEditController.endEdit): on the queue's worker the block's text is replaced (with the
 * overlay's line breaks) in the given style and the page is saved. Back on the UI thread the
 * outcome is logged; on success the block keeps the new text and its area is drawn again and the
 * queue goes idle, on failure the queue reports the failed edit.
 */
public final class PersistTextTask implements Runnable {
    public final BlockEditController owner;
    public final EzPdfEditorEngine engine;
    public final TextBlock block;
    /** The block's bounds when the edit ended (page coordinates), redrawn after the save. */
    public final RectF bounds;
    public final String text;
    public final TextStyle style;

    public PersistTextTask(BlockEditController owner, EzPdfEditorEngine engine, TextBlock block,
            RectF bounds, String text, TextStyle style) {
        this.owner = owner;
        this.engine = engine;
        this.block = block;
        this.bounds = bounds;
        this.text = text;
        this.style = style;
    }

    @Override
    public void run() {
        boolean ok;
        try {
            ok = engine.replaceText(block, text, style);
            if (ok) {
                ok = engine.savePageContent(block.pageIndex);
            }
        } catch (Throwable t) {
            engine.setError(t.getClass().getSimpleName() + ": " + t.getMessage());
            ok = false;
        }
        final boolean done = ok;
        final String error = engine.getLastError();
        final TextEditQueue queue = owner.scheduler;
        queue.postTask(() -> {
            HashCombiner.appendAndLog(new StringBuilder("persistText done ok=").append(done)
                    .append(" ").append(BlockEditController.describeBlock(block))
                    .append(" textLen=").append(text.length())
                    .append(" error="), error);
            if (!done) {
                TextEditQueue.failEdit(queue, "replaceText", error);
                return;
            }
            block.text = text;
            owner.renderer.reloadRegion(bounds);
            queue.notifyIdle();
        });
    }
}
