/*
 * Decides when a size difference between the active block's edit rectangle and its bounds should
 * start a background preview, and throttles previews: while pending is set no new one starts, and
 * none repeats for the same block at nearly the same width. Each accepted request becomes a
 * BlockPreviewTask on the edit queue.
 */
package app.editor;

import android.graphics.RectF;

import app.pdf.render.ReaderGestureHandler;
import app.jaldetro.engine.EzPdfEditorEngine;
import shared.TaggedHolder;
import blocks.TextBlock;

public final class ResizePreviewScheduler {
    public boolean pending;
    public final TaggedHolder lock;
    public final EditState state;
    public final ReaderGestureHandler controller;
    public final TextEditQueue queue;
    public final TextEditOverlay metrics;
    /**
     * Starts at negative infinity, so the first comparison with any real width never matches.
     */
    public float lastWidth = Float.NEGATIVE_INFINITY;
    public int lastBlockIndex = -1;
    public int lastPageIndex = -1;

    public final void schedulePreview() {
        EditState s = state;
        RectF rect = s.blockRect;
        if (s.hasSelection || rect.isEmpty() || s.activeBlock == null) return;
        TextBlock block = s.activeBlock;
        RectF source = block.bounds;
        if (!block.isValid() || !block.isEditable() || rect.isEmpty()) return;
        // Skip size changes of at most 0.35 in both dimensions.
        if (Math.abs(source.width() - rect.width()) <= 0.35f
                && Math.abs(source.height() - rect.height()) <= 0.35f) {
            return;
        }
        // The wrap width is the block's own bounds width, not the width of the edited rectangle.
        float w = source.width();
        if (w <= 1f) return;
        // One preview at a time, and none for the same block at nearly the same width.
        if (pending) return;
        if (block.blockIndex == lastBlockIndex && block.pageIndex == lastPageIndex
                && Math.abs(w - lastWidth) < 1f) return;
        EzPdfEditorEngine doc = lock.getDocumentEditor();
        if (doc == null) return;
        pending = true;
        lastBlockIndex = block.blockIndex;
        lastPageIndex = block.pageIndex;
        lastWidth = w;
        int pageIndex = block.pageIndex;
        int blockIndex = block.blockIndex;
        final RectF original = new RectF(source);
        // Kept positive so that BlockPreviewTask's padding check can pass even when the overlay
        // scale is zero.
        final float padding = Math.max(0.001f, metrics.getScale());
        BlockPreviewTask task = new BlockPreviewTask(
                this, doc, pageIndex, blockIndex, w, block, original, padding);
        queue.enqueue(task, true);
    }

    public ResizePreviewScheduler(ReaderGestureHandler view, TaggedHolder lock, EditState state, TextEditQueue queue, TextEditOverlay metrics) {
        this.controller = view;
        this.lock = lock;
        this.state = state;
        this.queue = queue;
        this.metrics = metrics;
    }
}
