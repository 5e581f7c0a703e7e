/*
 * Loads the font files in fonts into the engine through FontLoader, then posts a DeferredStep
 * tagged 14 to the owner's taskQueue, handing it this task.
 */
package app.editor;

import java.util.List;

import app.font.FontLoader;
import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;
import ui.DeferredStep;

/**
 * Hands the font list to the engine, then posts the follow-up step to the
 * editor's task queue.
 */
public final class SetFieldsTask implements Runnable {

    public final TextEditController owner;
    public final EzPdfEditorEngine docEngine;
    public final List fonts;
    public final TextBlock block;
    public final float x;
    public final float y;

    public SetFieldsTask(TextEditController owner, EzPdfEditorEngine docEngine,
                          List fonts, TextBlock block, float x, float y) {
        super();
        this.owner = owner;
        this.docEngine = docEngine;
        this.fonts = fonts;
        this.block = block;
        this.x = x;
        this.y = y;
    }

    @Override public final void run() {
        // The step is posted only after loadFiles returns, so it follows the font load.
        FontLoader.loadFiles(docEngine, fonts);
        owner.taskQueue.postTask(
                new DeferredStep(this, 14));
    }
}
