package app.editor.actions;

import app.editor.BlockEditAction;
import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;

/**
 * The "replaceActiveRange" edit the IME path queues when text in the middle of a block changes
 * (app.navigation.MainNavigationListener.replaceRange): the characters between the two
 * code-point offsets of the block in edit are replaced by the new code points. The caller fills
 * the fields before queueing it.
 */
public final class ReplaceRangeAction implements BlockEditAction {
    /** The block in edit. */
    public TextBlock range;
    /** First replaced code point. */
    public int start;
    /** Code point just past the replaced range. */
    public int end;
    /** Replacement code points; empty for a pure deletion. */
    public int[] codePoints;
    /** Slot 0 receives the block's text read back after a successful replace. */
    public String[] result;

    /**
     * Replaces the range on the block's native page. On success the block's text is read back,
     * so the edit's callback can compare it with the text the editor showed.
     */
    @Override
    public boolean apply(EzPdfEditorEngine doc) {
        TextBlock block = range;
        if (!doc.applyBlockEdit(block, "replaceActiveRange",
                page -> page.replaceActiveRange(start, end, codePoints))) {
            return false;
        }
        result[0] = doc.getBlockText(block.pageIndex, block.blockIndex);
        return true;
    }
}
