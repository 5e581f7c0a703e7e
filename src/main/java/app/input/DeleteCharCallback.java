package app.input;

import app.editor.BlockEditAction;
import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;

/**
 * The single-key engine edits ime.EditableWatcher queues for the block in edit, told apart by
 * the kind it builds them with: 25 deletes the code point before the caret ("deleteChar"), 28
 * breaks the paragraph at the caret ("newline").
 */
public final class DeleteCharCallback implements BlockEditAction {
    public final int kind;
    public final TextBlock block;
    /** Slot 0 receives the block's text read back after a successful edit. */
    public final String[] textOut;

    public DeleteCharCallback(int kind, TextBlock block, String[] textOut) {
        this.kind = kind;
        this.block = block;
        this.textOut = textOut;
    }

    /**
     * Runs the edit at the caret of the block's native page. On success the block's new text is
     * read back, so the edit's callback can compare it with the text the editor showed before.
     */
    @Override
    public boolean apply(EzPdfEditorEngine doc) {
        boolean ok;
        switch (kind) {
            case 28:
                ok = doc.applyBlockEdit(block, "newline", page -> page.newline());
                break;
            default:
                ok = doc.applyBlockEdit(block, "deleteChar", page -> page.deleteChar());
                break;
        }
        if (!ok) {
            return false;
        }
        textOut[0] = doc.getBlockText(block.pageIndex, block.blockIndex);
        return true;
    }
}
