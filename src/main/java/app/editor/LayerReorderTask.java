/*
 * Moves a block to a new layer index through the engine and saves the page. If the save fails, it
 * tries to move the block back to savedIndex. Every path ends in one state code posted with tag 6
 * to the owner's TextEditQueue.
 */
package app.editor;

import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;
import content.ContentNode;
import logging.Logger2;

/**
 * Background z-order move of a block; saves the page and, if saving fails, tries to
 * move the block back before posting the outcome.
 */
public final class LayerReorderTask implements Runnable {
    public final ContentNode owner;
    public final EzPdfEditorEngine engine;
    public final TextBlock block;
    public final int fromIndex;
    public final int toIndex;
    public final int savedIndex;
    public final int column;

    public LayerReorderTask(ContentNode owner, EzPdfEditorEngine engine, TextBlock block,
                             int pageIndex, int toIndex, int savedIndex, int column) {
        this.owner = owner;
        this.engine = engine;
        this.block = block;
        // fromIndex stores the constructor's pageIndex and is the page that gets saved.
        this.fromIndex = pageIndex;
        this.toIndex = toIndex;
        this.savedIndex = savedIndex;
        this.column = column;
    }

    @Override
    public final void run() {
        EzPdfEditorEngine doc = engine;
        TextBlock block = this.block;
        int page = fromIndex;
        int targetIndex = toIndex;
        int originalIndex = savedIndex;

        // Posted codes: 1 means moved and saved; 2 means already at the target, so nothing was
        // saved; 3 means the move was rejected or rolled back after a failed save; 4 means
        // uncertain. The default of 4 covers every break from moveAttempt and any failed recovery.
        int state = 4;
        moveAttempt: {
            int moved;
            try {
                moved = doc.moveBlockToIndex(block, targetIndex);
            } catch (Throwable error) {
                Logger2.log("layer reorder move threw; native state uncertain: "
                        + error.getClass().getSimpleName() + ": " + error.getMessage());
                break moveAttempt;
            }
            // The recovery log names the move results: 1 moved, 2 already at target, 3 target not
            // reached, 4 state uncertain.
            if (moved == 4) {
                break moveAttempt;
            }
            if (moved == 3) {
                Logger2.log("layer reorder move rejected: " + ContentNode.describeState(doc));
                state = 3;
            } else if (moved == 2) {
                state = 2;
            } else {
                // Any other result, 1 included, counts as moved, and the page is saved; a save
                // that throws counts as a failed one.
                boolean savePage;
                try {
                    savePage = doc.savePageContent(page);
                } catch (Throwable error) {
                    Logger2.log("layer reorder save threw: "
                            + error.getClass().getSimpleName() + ": " + error.getMessage());
                    savePage = false;
                }
                if (savePage) {
                    state = 1;
                } else {
                    // restore is set to 0 when the move back throws.
                    int restore;
                    try {
                        restore = doc.moveBlockToIndex(block, originalIndex);
                        if (!(restore == 1 || restore == 2)) {
                            Logger2.log("layer reorder recovery result=" + (restore == 1 ? "MOVED_TO_TARGET"
                                    : restore == 2 ? "ALREADY_AT_TARGET"
                                            : restore == 3 ? "TARGET_NOT_REACHED"
                                                    : restore == 4 ? "STATE_UNCERTAIN" : "null")
                                    + ": " + ContentNode.describeState(doc));
                        }
                    } catch (Throwable error) {
                        Logger2.log("layer reorder recovery threw: "
                                + error.getClass().getSimpleName() + ": " + error.getMessage());
                        restore = 0;
                    }
                    // A move back that reaches savedIndex, or finds the block already there,
                    // reports 3, the same code as a rejected move; otherwise state stays 4.
                    if (restore == 0 || !(restore == 1 || restore == 2)) {
                        Logger2.log("layer reorder recovery failed; native state uncertain");
                    } else {
                        state = 3;
                    }
                }
            }
        }
        int outcome = state;
        ((TextEditQueue) owner.queue).postTask(new com.google.android.material.datepicker.g_2(this, outcome, 6));
    }

}
