/*
 * Applies moves of a set of blocks to the engine and reports the outcome to the selection helper's
 * queue. For each block whose new rectangle differs from its old one, image blocks get a matrix
 * transform and all others a translation by the shift of the rectangle's top-left corner. If any
 * edit succeeded, one page is saved and the save result becomes the reported result. The final
 * flag and the engine's last error are then posted as a completion.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;

import app.jaldetro.engine.EzPdfEditorEngine;
import app.jaldetro.engine.TranslateEdit;
import app.text.TextSelectionHelper;
import blocks.TextBlock;
import anchors.Anchor;

public final class BlockTranslator implements Runnable {

    public final String text;
    public final RectF oldBounds;
    public final RectF newBounds;
    public final ArrayList blocks;

    public final TextSelectionHelper owner;
    public final EzPdfEditorEngine model;
    public final RectF[] oldRects;
    public final RectF[] newRects;
    public final RectF[] oldRects2;
    public final Matrix[] matrices;
    public final Matrix[] newMatrices;
    public final Anchor[] handles;

    public BlockTranslator(TextSelectionHelper selHelper, ArrayList oldBlocks, RectF[] origRects, RectF[] newRects, Matrix[] xforms, EzPdfEditorEngine target, String newText, RectF sourceBounds, RectF targetBounds, RectF[] snapshots, Matrix[] deltas, Anchor[] signatures) {
        this.owner = selHelper;
        this.blocks = oldBlocks;
        this.oldRects = origRects;
        this.newRects = newRects;
        this.matrices = xforms;
        this.model = target;
        this.text = newText;
        this.oldBounds = sourceBounds;
        this.newBounds = targetBounds;
        this.oldRects2 = snapshots;
        this.newMatrices = deltas;
        this.handles = signatures;
    }

    public final void run() {
        boolean applied = false;
        // An index past the end of either rectangle array yields null and the block is skipped, so
        // rectangle arrays shorter than the block list are tolerated.
        for (int idx = 0; idx < blocks.size(); idx++) {
            TextBlock block = (TextBlock) blocks.get(idx);
            RectF origRect = idx < oldRects.length ? oldRects[idx] : null;
            RectF newRect = idx < newRects.length ? newRects[idx] : null;
            if (block == null || origRect == null || newRect == null) {
                continue;
            }
            // An unchanged rectangle means no move, so no engine call is made for that block.
            if (newRect.equals(origRect)) {
                continue;
            }

            EzPdfEditorEngine session = model;
            boolean result;
            if (block.isImage()) {
                Matrix xform = matrices[idx];

                Anchor sig = block.anchor;
                // Images whose anchor is marked precomputed use applyImageTransform; all other
                // images, including those with no anchor, use transformImage.
                boolean usePrecomputed = sig != null && sig.precomputed;
                result = usePrecomputed ? session.applyImageTransform(block, xform) : session.transformImage(block, xform);
            } else {
                // Only the top-left shift is used. For example, old left/top 10,20 and new 15,18
                // give dx 5 and dy -2.
                float dx = newRect.left - origRect.left;
                float dy = newRect.top - origRect.top;
                TranslateEdit fn = new TranslateEdit(dx, dy, block);
                result = session.applyImageEdit(block, "translateBlock", fn);
            }
            // The non-short-circuit OR keeps applied true once any block has succeeded.
            applied = applied | result;
        }

        EzPdfEditorEngine session = model;

        if (applied) {
            // Only one page is saved: the pageIndex of the first non-null block, or 0 if every
            // entry is null.
            int targetPage = 0;
            for (int idx = 0; idx < blocks.size(); idx++) {
                if (blocks.get(idx) != null) {
                    targetPage = ((TextBlock) blocks.get(idx)).pageIndex;
                    break;
                }
            }
            // A failed save makes the reported result false even though edits were applied.
            applied = session.savePageContent(targetPage);
        }
        // The last error is read whether or not anything was applied, so it may come from an
        // earlier engine call.
        String lastError = session.getLastError();

        TextEditQueue queue = (TextEditQueue) owner.secondary;
        queue.postTask(new androidx.lifecycle.EditTaskCompletion(this, applied, lastError, 3));
    }
}
