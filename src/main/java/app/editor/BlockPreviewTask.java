/*
 * Builds a resize preview for one text block off the UI thread. It wraps the block's text at a new
 * width, estimates how tall the wrapped text will be, renders that area of the page, and posts the
 * text, bitmap and region back through the scheduler's queue. Wrapping and rendering each take the
 * document lock separately, so other edits can run between them.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.RectF;

import app.jaldetro.engine.EzPdfEditorEngine;
import app.util5.AppUtils;
import com.briteto.pdf.edit.EzPdfEditorPage;
import blocks.TextBlock;
import model.TextStyle;
import render.PreviewRenderHook;

public final class BlockPreviewTask implements Runnable {
    public final ResizePreviewScheduler owner;
    public final EzPdfEditorEngine document;
    public final int pageIndex;
    /**
     * Holds the constructor's blockIndex argument, and scale holds the wrap width; run reads both
     * that way.
     */
    public final int rotation;
    public final float scale;
    public final TextBlock block;
    public final RectF bounds;
    public final float padding;

    public BlockPreviewTask(ResizePreviewScheduler scheduler, EzPdfEditorEngine doc,
                            int page, int blockIndex, float w, TextBlock block,
                            RectF original, float scale) {
        this.owner = scheduler;
        this.document = doc;
        this.pageIndex = page;
        this.rotation = blockIndex;
        this.scale = w;
        this.block = block;
        this.bounds = original;
        this.padding = scale;
    }

    @Override
    public final void run() {
        final EzPdfEditorEngine document = this.document;
        final int page = this.pageIndex;
        final int blockIndex = this.rotation;
        final float wrapWidth = this.scale;
        String lines = null;
        // Wrap the block at the new width under the document lock.
        synchronized (document.lock) {
            EzPdfEditorPage activePage = document.acquirePage(page);
            if (activePage != null) {
                lines = activePage.wrapPreview(blockIndex, wrapWidth);
            }
        }
        final String preview = lines;
        final TextBlock sourceBlock = this.block;
        RectF predictedBounds = new RectF(this.bounds);
        if (preview != null && sourceBlock != null && sourceBlock.style != null) {
            // A split limit of -1 keeps trailing empty strings, so text that ends in a newline
            // counts one extra line.
            int lineCount = preview.split("\\n", -1).length;
            TextStyle measuredStyle = sourceBlock.style;
            float fontSize = measuredStyle.fontSize;
            float lineHeight = measuredStyle.lineHeight;
            // Example: fontSize 10, lineHeight 12 and three lines give 4.5 + 2 * 12 + 10 = 38.5.
            // The bottom only grows and never moves above the original bottom.
            float height = fontSize * 0.45f + (Math.max(0, lineCount - 1) * lineHeight + fontSize);
            predictedBounds.bottom = Math.max(
                    predictedBounds.bottom, predictedBounds.top + height);
        }
        final RectF region = AppUtils.scaleRectOutward(predictedBounds, this.padding);
        Bitmap rendered = null;
        if (preview != null) {
            synchronized (document.lock) {
                // A bitmap is rendered only while the block is still valid, both rectangles are
                // non-empty and the padding is positive; the text preview is posted either way.
                if (sourceBlock != null && sourceBlock.isValid() && !this.bounds.isEmpty()
                        && !region.isEmpty() && !(this.padding <= 0f)) {
                    EzPdfEditorPage blockPage = document.acquirePage(sourceBlock.pageIndex);
                    if (blockPage != null) {
                        rendered = document.renderWithRetry(blockPage, region, this.padding,
                                new PreviewRenderHook(sourceBlock, this.bounds, region, 14),
                                "renderBlockResizePreview");
                    }
                }
            }
        }
        final Bitmap bitmap = rendered;
        ResizePreviewScheduler scheduler = this.owner;
        // The posted result can carry a null bitmap, and a null preview when the page could not be
        // acquired.
        scheduler.queue.postTask(new androidx.core.view.h1_2(this, preview, bitmap, region, 3));
    }
}
