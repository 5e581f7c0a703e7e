/*
 * Applies one block's moved or resized geometry to the document engine, saves the page, and posts
 * the result as an EditResultTask of kind 0 to the host's TextEditQueue. Every field is fixed at
 * construction: boundsAfter and pageData describe the new geometry, while origBounds, origRect,
 * matrixBefore and clipState hold the pre-edit state that EditResultTask writes back into the
 * block when the edit or the save fails.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.RectF;

import actions.BlockActions;
import anchors.Anchor;
import app.jaldetro.engine.BlockRectCallback;
import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;

/** Background persistence of a block's moved/resized geometry; posts the result to the UI queue. */
public final class BlockGeometryTask implements Runnable {
    public final BlockActions host;
    public final TextBlock block;
    public final boolean inPlace;
    public final EzPdfEditorEngine docEngine;
    public final RectF boundsAfter;
    public final Matrix pageData;
    public final boolean isVector;
    public final RectF origBounds;
    public final RectF origRect;
    public final Matrix matrixBefore;
    public final Anchor clipState;

    public BlockGeometryTask(BlockActions host, TextBlock block, boolean inPlace,
                             EzPdfEditorEngine doc, RectF boundsAfter, Matrix pageData,
                             boolean isVector, RectF origBounds, RectF origRect,
                             Matrix matrixBefore, Anchor clipState) {
        this.host = host; this.block = block; this.inPlace = inPlace;
        this.docEngine = doc; this.boundsAfter = boundsAfter; this.pageData = pageData;
        this.isVector = isVector; this.origBounds = origBounds; this.origRect = origRect;
        this.matrixBefore = matrixBefore; this.clipState = clipState;
    }

    @Override public final void run() {
        boolean ok;
        // Images take the matrix in pageData through one of two engine calls chosen by inPlace;
        // every other block gets boundsAfter through a "setBlockBounds" edit.
        if (block.isImage()) {
            ok = inPlace ? docEngine.applyImageTransform(block, pageData)
                    : docEngine.transformImage(block, pageData);
        } else {
            ok = docEngine.applyImageEdit(
                    block, "setBlockBounds", new BlockRectCallback(block, boundsAfter, 2));
        }
        int page = block.pageIndex;
        // The save runs only after a successful edit, so ok is false if either step fails.
        if (ok) ok = docEngine.savePageContent(page);
        RectF result = null;
        // Only vector blocks read back their stored bounds; a null or throwing read leaves result
        // null, and EditResultTask then commits boundsAfter instead.
        if (ok && isVector) {
            try {
                RectF saved = docEngine.getBlockBounds(page, block.blockIndex);
                if (saved != null) result = new RectF(saved);
            } catch (Throwable ignored) {}
        }
        String err = docEngine.getLastError(); boolean success = ok;
        ((TextEditQueue) host.queue).postTask(new EditResultTask(0, this, result, err, success));
    }
}
