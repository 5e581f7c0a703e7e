/*
 * Applies an Anchor's clip and crop to an image block through the engine, saves the page and reads
 * back the block's new bounds. The outcome, the engine's last error and this task itself go to the
 * host's executor as an EditResultTask of kind 2, so the stored bounds, index and oldBounds travel
 * with the result.
 */
package app.editor;

import android.graphics.RectF;

import anchors.Anchor;
import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;

public final class ImageApplyTask implements Runnable {
    public final MenuActionHandler host;

    public final EzPdfEditorEngine engine;

    public final TextBlock block;

    public final Anchor props;

    public final RectF bounds;

    public final int index;

    public final RectF oldBounds;

    public ImageApplyTask(
            MenuActionHandler host,
            EzPdfEditorEngine engine,
            TextBlock block,
            Anchor props,
            RectF bounds,
            int blockIndex,
            RectF oldBounds
    ) {
        this.host = host;
        this.engine = engine;
        this.block = block;
        this.props = props;
        this.bounds = bounds;
        this.index = blockIndex;
        this.oldBounds = oldBounds;
    }

    @Override
    public final void run() {
        Anchor props = this.props;
        EzPdfEditorEngine engine = this.engine;
        TextBlock block = this.block;
        // The page is saved only after the clip change succeeds, and the new bounds are looked up
        // only when both steps succeed; otherwise they stay null.
        boolean ok = engine.setImageClipCrop(block, props) && engine.savePageContent(block.pageIndex);
        RectF updatedBounds = ok ? MenuActionHandler.findBlockBounds(engine, block.pageIndex, block.blockIndex) : null;
        // Read whether or not the steps succeeded.
        String error = engine.getLastError();
        host.executor.postTask(
                new EditResultTask(2, this, updatedBounds, error, ok)
        );
    }
}
