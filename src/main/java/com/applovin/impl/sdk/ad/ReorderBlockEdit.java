package com.applovin.impl.sdk.ad;

import com.briteto.pdf.edit.EzPdfEditorPage;

import app.jaldetro.engine.PageEdit;
import blocks.TextBlock;

/**
 * The page edit behind {@code EzPdfEditorEngine.reorderBlock}: moves a block to one end of its
 * page's block order. The order runs in drawing order, so its last place is the front (drawn
 * last, on top) and place 0 the back. EditResultTask passes true for "bringBlockToFront" and
 * false for "sendBlockToBack".
 */
public final class ReorderBlockEdit implements PageEdit {
    public final TextBlock block;
    /** True moves the block to the front, false to the back. */
    public final boolean toFront;
    /** The page's block order as read just before the edit. */
    public final int[] order;

    public ReorderBlockEdit(TextBlock block, boolean toFront, int[] order) {
        this.block = block;
        this.toFront = toFront;
        this.order = order;
    }

    /**
     * Fails when the block is not in the order. A block already at the wanted end is left where
     * it is and counts as done.
     */
    @Override
    public boolean apply(EzPdfEditorPage page) {
        int from = -1;
        for (int i = 0; i < order.length; i++) {
            if (order[i] == block.blockIndex) {
                from = i;
                break;
            }
        }
        if (from < 0) {
            return false;
        }
        int target = toFront ? order.length - 1 : 0;
        if (from == target) {
            return true;
        }
        return page.moveBlockToOrderIndex(block.blockIndex, target);
    }
}
