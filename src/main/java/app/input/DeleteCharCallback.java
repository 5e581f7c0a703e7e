package app.input;

import app.editor.BlockEditAction;
import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;

/**
 * Engine edit queued by ime.EditableWatcher when the IME removes the one code point before the
 * caret ("deleteChar"). The kind is the number the watcher builds it with (25); it is kept so the
 * edit can be told apart in logs from the other queued text edits.
 */
public final class DeleteCharCallback implements BlockEditAction {
    public final int kind;
    public final TextBlock block;
    /** Slot 0 receives the block's text read back after a successful delete. */
    public final String[] textOut;

    public DeleteCharCallback(int kind, TextBlock block, String[] textOut) {
        this.kind = kind;
        this.block = block;
        this.textOut = textOut;
    }

    /**
     * Deletes the character before the caret of the block's native page. On success the block's
     * new text is read back, so the edit's callback can compare it with the text the editor
     * showed before the delete.
     */
    @Override
    public boolean apply(EzPdfEditorEngine doc) {
        if (!doc.applyBlockEdit(block, "deleteChar", page -> page.deleteChar())) {
            return false;
        }
        textOut[0] = doc.getBlockText(block.pageIndex, block.blockIndex);
        return true;
    }
}
