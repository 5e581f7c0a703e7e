/*
 * Renders preview bitmaps on a background thread for a list of neighbor blocks and, optionally,
 * for one more block, then hands them back through the owner's dispatcher. Each neighbor is drawn
 * with its matching rectangle in list order. The extra block's image is drawn only when withImage
 * is set. The list and the image are posted together in one TaskRunnable.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;

import app.jaldetro.engine.EzPdfEditorEngine;
import app.work.dispatch.TaskRunnable;
import blocks.TextBlock;

public final class BlockRenderTask implements Runnable {
    public final ArrayList rects;
    public final boolean withImage;
    public final EzPdfEditorEngine doc;
    public final ArrayList blocks;
    public final NeighborPatcher owner;
    public final TextBlock block;
    public final RectF rect;
    public final boolean includeRect;

    public BlockRenderTask(NeighborPatcher owner, ArrayList neighbors,
                    EzPdfEditorEngine doc, ArrayList neighborRects,
                    boolean includeRect, TextBlock block,
                    RectF rect, boolean flag) {
        this.owner = owner;
        this.blocks = neighbors;
        this.doc = doc;
        this.rects = neighborRects;
        this.withImage = includeRect;
        this.block = block;
        this.rect = rect;
        this.includeRect = flag;
    }

    @Override
    public final void run() {
        ArrayList patches = new ArrayList<>();
        // rects is read in step with blocks, so it must hold at least as many entries; patches
        // keeps the same order, so patch i belongs to block i.
        for (int i = 0; i < blocks.size(); i++) {
            Bitmap patch = doc.renderBlockPreview((TextBlock) blocks.get(i),
                    (RectF) rects.get(i), 2.0f);
            patches.add(patch);
        }
        Bitmap image = null;
        if (withImage) {
            image = doc.renderBlockPreview(block, rect, 2.0f);
        }
        owner.dispatcher.postTask(new TaskRunnable(this, patches, image, 12));
    }
}
