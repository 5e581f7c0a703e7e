/*
 * Keeps a prerendered underlay bitmap of the single selected block in step with the current
 * selection and zoom, and rolls a block back when a persisted change is refused.
 * updateCachedBitmap reads the active block and its rectangles from the shared EditState and
 * builds an inflated render rectangle. It queues a RenderUnderlayTask on the TextEditQueue only
 * when the cached bitmap no longer fits and an equal request is not already pending. lastPage,
 * lastBlock, lastRect and lastScale remember that pending request, and reset clears them.
 * refuseChange puts back the block's saved bounds, matrix and anchor, drops cached layout, shows a
 * toast and redraws the view.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;

import anchors.Anchor;
import app.pdf.render.ReaderGestureHandler;
import app.pdf.render2.CallbackHolder;
import app.jaldetro.engine.EzPdfEditorEngine;
import shared.TaggedHolder;
import app.text.TextSelectionHelper;
import blocks.TextBlock;
import formatting.BlockFormatter;
import hashing.HashCombiner;
import logging.Logger2;

public final class BlockEditController {
    /**
     * Shared by every instance as the empty target handed to copyRectOrFallback, so no code may
     * write into it.
     */
    public static final RectF emptyRect = new RectF();

    public final ReaderGestureHandler view;
    public final TaggedHolder docEngine;
    public final EditState state;
    public final TextEditOverlay layout;
    public final TextEditQueue scheduler;
    public final CallbackHolder renderer;
    public final BlockFormatter bitmapCache;
    public final BlockFormatter toolbox;
    public final TextSelectionHelper handles;

    /**
     * Scratch rectangles reused by each updateCachedBitmap call; their contents only mean
     * something during that call.
     */
    public final RectF clipBounds = new RectF();
    public final RectF inflatedBounds = new RectF();
    /**
     * Page, block, rectangle and scale of the last render queued; a page or block of -1 means no
     * request is remembered.
     */
    public int lastPage = -1;
    public int lastBlock = -1;
    public final RectF lastRect = new RectF();
    public float lastScale;

    public BlockEditController(
            ReaderGestureHandler view,
            TaggedHolder docEngine,
            EditState state,
            TextEditOverlay layout,
            TextEditQueue scheduler,
            CallbackHolder renderer,
            BlockFormatter bitmapCache,
            BlockFormatter toolbox
    ) {
        this.view = view;
        this.docEngine = docEngine;
        this.state = state;
        this.layout = layout;
        this.scheduler = scheduler;
        this.renderer = renderer;
        this.bitmapCache = bitmapCache;
        this.toolbox = toolbox;
        // The selection helper shares this controller's engine holder, queue and renderer.
        this.handles = new TextSelectionHelper(docEngine, scheduler, renderer);
    }

    /**
     * Builds a one-line log description; a null block gives "block=none", and the font part
     * appears only when the block has a substituted font.
     */
    public static String describeBlock(TextBlock block) {
        if (block == null) return "block=none";
        return "block=" + HashCombiner.describe(block.type) + "#" + block.blockIndex + " page=" + block.pageIndex
                + (block.hasSubstitutedFont() ? " fontSubstituted=" + block.substituteFont : "")
                + " bounds=" + block.bounds.toShortString();
    }

    /**
     * True for an image block with a clip frame in force (its anchor is set and enabled): moving or
     * resizing such an image rebuilds the clip with the new matrix ("transformImageWithClip").
     */
    public static boolean hasClip(TextBlock block) {
        return block != null && block.isImage() && block.anchor != null && block.anchor.enabled;
    }

    /**
     * False for a null block or a block without an anchor; otherwise follows the anchor's locked
     * flag.
     */
    public static boolean isLockedBlock(TextBlock block) {
        return block != null && block.anchor != null && block.anchor.locked;
    }

    /**
     * Forgets the last underlay render asked for, so the next {@link #updateCachedBitmap()} for a
     * newly selected block is not taken for a repeat of the previous request.
     */
    public final void reset() {
        lastPage = -1;
        lastBlock = -1;
        lastRect.setEmpty();
        lastScale = 0f;
    }

    public final void updateCachedBitmap() {
        EditState st = state;
        TextBlock block = st.activeBlock;
        RectF cachedBlockRect = st.cachedBlockRect;
        RectF previewRect = st.blockRect;
        // With no active block, several selected blocks or no engine there is nothing to render,
        // so only a lone selected block gets an underlay.
        if (block == null) return;
        final int pageIndex = block.pageIndex;
        final int blockIndex = block.blockIndex;
        if (st.hasMultipleBlocks()) return;
        EzPdfEditorEngine engine = docEngine.getDocumentEditor();
        if (engine == null) return;

        RectF targetRect;
        // The preview rectangle is used only when it is non-empty and was recorded for this block
        // (blockPageB equal to the block index and blockPageA to the page index); otherwise the
        // shared empty rectangle is passed.
        if (previewRect.isEmpty() || st.blockPageB != blockIndex
                || st.blockPageA != pageIndex) {
            targetRect = emptyRect;
        } else {
            targetRect = previewRect;
        }
        RectF offscreenRect = st.clipRect;
        RectF backupRect = block.bounds;
        RectF visibleRect = clipBounds;
        app.util4.AppUtils.copyRectOrFallback(
                targetRect, offscreenRect, st.hasSelection, visibleRect);
        // When the computed visible rectangle is empty, the block's own bounds are used instead,
        // if they are non-empty.
        if (visibleRect.isEmpty()
                && backupRect != null
                && !backupRect.isEmpty()) {
            visibleRect.set(backupRect);
        }

        RectF renderRect = inflatedBounds;
        renderRect.setEmpty();
        if (!visibleRect.isEmpty()) {
            renderRect.set(visibleRect);
            // A negative inset grows every side by 2.5, so a 100 x 40 rectangle becomes 105 x 45.
            renderRect.inset(-2.5f, -2.5f);
        }
        // Both the visible rectangle and the block bounds were empty, so there is no area to
        // render.
        if (renderRect.isEmpty()) return;

        // A copy, because renderRect is a reused field while the queued task keeps this rectangle
        // after the call returns.
        final RectF renderSize = new RectF(renderRect);
        final float zoom = layout.getScale();
        // Clamps the zoom so it never reaches the task at zero or below: a zoom of 0 becomes
        // 0.001.
        float desiredScale = Math.max(0.001f, zoom);
        Bitmap bitmap = st.blockBitmap;
        // The cache needs replacing when the bitmap is missing or recycled, was rendered for
        // another page or block, was rendered at a scale the isAspectRatioClose check rejects, or
        // its rectangle fails the isRectWithin check against the new render rectangle.
        boolean cacheStale = bitmap == null || bitmap.isRecycled()
                || st.cachedBlockA != pageIndex
                || st.cachedBlockB != blockIndex
                || !app.util5.AppUtils.isAspectRatioClose(st.blockRotation, desiredScale)
                || !app.util4.AppUtils.isRectWithin(cachedBlockRect, renderSize);
        // Nothing to do when the cached underlay still covers the block or the same render is already queued.
        if (!cacheStale) {
            return;
        }
        if (lastPage == pageIndex && lastBlock == blockIndex
                && app.util5.AppUtils.isAspectRatioClose(lastScale, desiredScale)
                && app.util4.AppUtils.isRectWithin(lastRect, renderSize)) {
            return;
        }

        // Recorded before queuing, so a second call with the same request returns at the check
        // above instead of queuing a duplicate.
        lastPage = pageIndex;
        lastBlock = blockIndex;
        lastRect.set(renderSize);
        lastScale = desiredScale;

        // Every queued render gets a fresh token by incrementing blockVersion first; the task
        // receives it with the block and rectangle.
        final int token = ++st.blockVersion;
        // Switching to another block recycles the old bitmap and clears its rectangle and scale;
        // for the same block the old bitmap stays in place.
        if (pageIndex != st.cachedBlockA
                || blockIndex != st.cachedBlockB) {
            bitmap = st.blockBitmap;
            if (bitmap != null) {
                if (!bitmap.isRecycled()) bitmap.recycle();
                st.blockBitmap = null;
                cachedBlockRect.setEmpty();
                st.blockRotation = 0.0f;
            }
        }
        st.cachedBlockA = pageIndex;
        st.cachedBlockB = blockIndex;

        final int pageNo = block.pageIndex;
        final int blockNo = block.blockIndex;
        RenderUnderlayTask job = new RenderUnderlayTask(
                this, engine, block, renderSize, desiredScale, pageNo, blockNo, token);
        // When the queue refuses the job, the remembered request is forgotten, but only if it
        // still describes exactly this request, so the next call can try again.
        if (!scheduler.enqueue(job, true)) {
            if (lastPage == pageNo && lastBlock == blockNo && lastRect.equals(renderSize)) {
                lastPage = -1;
            }
        }
    }

    /**
     * Undoes a refused move or resize: logs it, restores the block's geometry and anchor, clears
     * cached state and layout, shows a short toast and invalidates the view, so it has to run on
     * the UI thread.
     */
    public final void refuseChange(
            String action,
            TextBlock block,
            String error,
            RectF oldBounds,
            RectF lockedBounds,
            Matrix oldMatrix,
            Anchor oldProps
    ) {
        Logger2.log("persistBounds REFUSED action=" + action
                + " " + describeBlock(block)
                + " error=" + error);
        if (block != null) {
            // An empty oldBounds leaves the current bounds unchanged; originalBounds is always
            // restored.
            if (!oldBounds.isEmpty()) block.bounds.set(oldBounds);
            block.originalBounds.set(lockedBounds);
            // A copy, so the block does not share the caller's saved Matrix instance; a null saved
            // matrix leaves the block with none.
            block.matrix = oldMatrix != null ? new Matrix(oldMatrix) : null;
            // A block always ends with an anchor: a null saved anchor is replaced by a fresh
            // default one.
            block.anchor = oldProps != null ? oldProps : Anchor.createDefault();
        }
        state.resetCache();
        layout.clearCache();
        Context ctx = view.getContext();
        Toast.makeText(ctx, R.string.chrome_block_change_failed,
                Toast.LENGTH_SHORT).show();
        view.invalidate();
    }
}
