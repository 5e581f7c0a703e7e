/*
 * Edit action that restyles the range from startOffset to endOffset of one block, tags it with
 * styleId, and can hand back the block's resulting text. apply loads the style's font family and
 * runs the edit while holding the engine lock, then returns whether the engine accepted it.
 */
package app.editor;

import app.jaldetro.engine.EzPdfEditorEngine;
import app.jaldetro.engine.RangeStyleEdit;
import blocks.TextBlock;
import model.TextStyle;

public final class StyleRangeTask implements BlockEditAction {
    public final String[] textOut;
    public final int endOffset;
    public final int startOffset;
    public final TextBlock block;
    public final int styleId;
    public final TextStyle range;
    public final boolean wantText;

    public StyleRangeTask(TextBlock block, int startOffset, int endOffset, TextStyle range, int styleId, boolean wantText, String[] textOut) {
        this.block = block;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.range = range;
        this.styleId = styleId;
        this.wantText = wantText;
        this.textOut = textOut;
    }


    @Override
    public final boolean apply(EzPdfEditorEngine doc) {
        TextBlock block = this.block;
        int startOffset = this.startOffset;
        int endOffset = this.endOffset;
        TextStyle range = this.range;
        int styleId = this.styleId;
        boolean applied;
        synchronized (doc.lock) {
            doc.loadFamilyFont(range.fontId);
            applied = doc.applyBlockEdit(block, "applyRangeStyle",
                    new RangeStyleEdit(block.blockIndex, startOffset, endOffset, styleId, range));
        }
        if (!applied) return false;
        // The text is fetched only on success and after the lock is released. Callers asking for
        // it must pass an array of length at least one, because only slot 0 is written.
        if (wantText) {
            textOut[0] = doc.getBlockText(block.pageIndex, block.blockIndex);
        }
        return true;
    }
}
