package actions;

import android.text.Selection;
import android.text.SpannableStringBuilder;

import app.editor.EditState;
import app.editor.TextEditController;
import blocks.TextBlock;

/**
 * A step for one owner and one value, told apart by kind. Kind 8 (TextEditController.selectBlock,
 * run inside the input watcher's silent run so it isn't taken for typing): a newly selected text
 * block's text becomes the edit buffer, the caret at its end; a block without text gives an empty
 * buffer. Any other kind throws.
 */
public final class IndexedAction implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object value;

    public IndexedAction(int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (kind != 8) {
            throw new UnsupportedOperationException("IndexedAction kind " + kind);
        }
        EditState state = ((TextEditController) owner).editState;
        TextBlock block = (TextBlock) value;
        SpannableStringBuilder buffer = state.textBuffer;
        buffer.replace(0, buffer.length(), block.text == null ? "" : block.text);
        state.textPosition = buffer.length();
        Selection.setSelection(buffer, buffer.length());
    }
}
