/*
 * Tracks the active block of the edit state and, when it is selected or needs its own refresh,
 * finds other blocks in undoStack whose bounds overlap it. It queues one BlockRenderTask for them
 * on the dispatcher. patchedIndices, lastBlock and lastSub remember which neighbours were already
 * queued for the current block and page, so a neighbour index is queued once. Clearing the active
 * block, switching to another block, or a multi-block selection resets that memory.
 * neighborPatched stops any further work once a task has been queued.
 */
package app.editor;

import android.graphics.RectF;

import app.pdf.render.ReaderGestureHandler;
import app.jaldetro.engine.EzPdfEditorEngine;
import shared.TaggedHolder;
import blocks.TextBlock;
import logging.Logger2;

import java.util.ArrayList;
import java.util.HashSet;

public final class NeighborPatcher {

    public final TextEditQueue dispatcher;
    public final TaggedHolder view;
    public final ReaderGestureHandler page;
    public final EditState state;

    /**
     * Block indices already queued for the block identified by lastBlock and lastSub.
     */
    public final HashSet patchedIndices = new HashSet();
    public int lastSub;
    public int lastBlock = -1;
    /**
     * Set when a task is queued. Nothing in this class clears it, so every later call returns at
     * the neighborPatched check.
     */
    public boolean neighborPatched;
    public boolean pendingRefresh;

    public NeighborPatcher(ReaderGestureHandler page, TaggedHolder control, EditState state, TextEditQueue dispatcher) {
        this.page = page;
        this.view = control;
        this.state = state;
        this.dispatcher = dispatcher;
        lastSub = -1;
    }

    /**
     * Text blocks qualify only with non-empty text and image blocks only with imageObjectIndex >=
     * 0. Any other block kind is never editable.
     */
    public static boolean hasEditableText(TextBlock block) {
        if (block.isText()) {
            String string = block.text;
            return string != null && string.length() > 0;
        }
        return block.isImage() && block.imageObjectIndex >= 0;
    }

    public final void patchNeighbors() {
        EditState state = this.state;
        TextBlock activeBlock = state.activeBlock;
        RectF blockRect = state.blockRect;
        ArrayList undoStack = state.undoStack;
        RectF clipRect = state.clipRect;
        // A clip selection counts only with a selection present, lineStart not 8 and a non-empty
        // clipRect. A block selection needs an active block and a non-empty blockRect.
        boolean hasClip = state.hasSelection && state.lineStart != 8 && !clipRect.isEmpty();
        boolean hasBlockSel = state.activeBlock != null && !blockRect.isEmpty();
        boolean isActive = hasClip || hasBlockSel;

        HashSet set = this.patchedIndices;
        if (activeBlock == null) {
            set.clear();
            pendingRefresh = false;
            lastBlock = -1;
            lastSub = -1;
            return;
        }

        RectF rect = activeBlock.bounds;
        int i = activeBlock.blockIndex;
        int j = activeBlock.pageIndex;
        // With nothing selected, only an image block with imageObjectIndex >= 0 whose layout is
        // not valid goes on. Any other unselected block returns below.
        boolean isEditable = !isActive && activeBlock.isImage()
                && hasEditableText(activeBlock)
                && !state.isLayoutValid(activeBlock);

        if (!isActive && !isEditable) {
            return;
        }

        // Several selected blocks have no single origin to patch around, so all tracking is reset.
        if (state.hasMultipleBlocks()) {
            set.clear();
            pendingRefresh = false;
            lastBlock = -1;
            lastSub = -1;
            return;
        }

        // A new block index or page means the remembered neighbours belong to another block and
        // are forgotten.
        if (i != lastBlock || j != lastSub) {
            set.clear();
            pendingRefresh = false;
            lastBlock = i;
            lastSub = j;
        }
        if (neighborPatched) {
            return;
        }

        // For an unselected image that needs layout, this allows its own refresh to be requested
        // again below.
        if (isEditable) {
            pendingRefresh = false;
        }

        EzPdfEditorEngine engine = view.getDocumentEditor();
        if (engine == null) {
            return;
        }

        // The active block's position in undoStack, looked up only while it is selected; -1
        // otherwise.
        int outerIndex = -1;
        if (isActive) {
            for (int k = 0; k < undoStack.size(); k++) {
                TextBlock undoBlock = (TextBlock) undoStack.get(k);
                if (undoBlock != null && undoBlock.blockIndex == i && undoBlock.pageIndex == j) {
                    outerIndex = k;
                    break;
                }
            }
        }

        ArrayList patchList = new ArrayList();
        int overlapCount = 0;
        for (int i2 = 0; i2 < undoStack.size(); i2++) {
            TextBlock targetBlock = (TextBlock) undoStack.get(i2);
            if (targetBlock == null) {
                continue;
            }
            RectF targetRect = targetBlock.bounds;
            int targetIndex = targetBlock.blockIndex;
            if (!hasEditableText(targetBlock) || targetBlock == activeBlock) {
                continue;
            }
            if (targetIndex == i && targetBlock.pageIndex == j) {
                continue;
            }

            // A non-empty clip rectangle takes precedence over the block rectangle for the overlap
            // test.
            RectF activeRect = !clipRect.isEmpty() ? clipRect : blockRect;
            boolean overlaps = RectF.intersects(targetRect, activeRect);
            // Also counts blocks listed after the active block's entry that overlap the active
            // block's own bounds. This needs outerIndex, so it only happens while selected.
            boolean isBelow = outerIndex >= 0 && i2 > outerIndex
                    && RectF.intersects(targetRect, rect);

            if (overlaps || isBelow) {
                boolean isUnique = !set.contains(targetIndex);
                if (isUnique) {
                    overlapCount++;
                    // Already patched and newly queued blocks together stay under the cap.
                    int capSize = patchedIndices.size() + patchList.size();
                    // For example, with 6 indices already patched and 2 queued in this pass,
                    // capSize is 8; later overlapping neighbours are counted but not queued.
                    if (capSize < NeighborPatcher.MAX_PATCH_BLOCKS) {
                        patchList.add(targetBlock);
                    }
                }
            }
        }

        boolean notIsLayoutValid;
        // The active block needs its own refresh when its layout is invalid, no refresh is pending
        // and hasEditableText accepts it.
        if (!state.isLayoutValid(activeBlock) && !pendingRefresh && hasEditableText(activeBlock)) {
            notIsLayoutValid = true;
        } else {
            notIsLayoutValid = false;
        }

        // No neighbours and no self-refresh means nothing to render, and neighborPatched stays
        // false.
        if (patchList.isEmpty() && !notIsLayoutValid) {
            return;
        }

        for (int k = 0; k < patchList.size(); ++k) {
            patchedIndices.add(((TextBlock) patchList.get(k)).blockIndex);
        }

        pendingRefresh = pendingRefresh || notIsLayoutValid;
        // A count above the queued size means the cap dropped some overlapping blocks.
        if (overlapCount > patchList.size()) {
            Logger2.log("originNeighborPatch cap hit: " + overlapCount + " overlapped, " + patchList.size() + " patched");
        }
        neighborPatched = true;

        ArrayList patchRects = new ArrayList();
        for (int k = 0; k < patchList.size(); ++k) {
            TextBlock block = (TextBlock) patchList.get(k);
            RectF rect2 = new RectF(block.bounds);
            if (((TextBlock) patchList.get(k)).isText()) {
                // Text blocks get 3 units of extra height at the bottom, both here and for the
                // active rectangle below.
                rect2.bottom += 3.0F;
            }
            patchRects.add(rect2);
        }

        // When selected, the clip rectangle is used if non-empty, else blockRect; when not
        // selected, the block's own bounds are used.
        RectF activeRectF = new RectF(isActive ? (clipRect.isEmpty() ? blockRect : clipRect) : rect);
        if (activeBlock.isText()) {
            activeRectF.bottom += 3.0F;
        }
        BlockRenderTask backgroundTask = new BlockRenderTask(this, patchList, engine, patchRects,
                notIsLayoutValid, activeBlock, activeRectF, isActive);
        dispatcher.enqueue(backgroundTask, true);
    }

    public static final int MAX_PATCH_BLOCKS = 8;
}
