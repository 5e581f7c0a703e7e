/*
 * Sets the selection of the controller's text buffer after the IME's composing region is cleared.
 */
package app.editor;

import android.text.Selection;

public final class SelectionTask implements Runnable {
    public final TextEditController owner;
    public final int start;
    public final int end;

    public SelectionTask(TextEditController owner, int start, int end) {
        this.owner = owner;
        this.start = start;
        this.end = end;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TextEditController textEditController = this.owner;
        textEditController.clearComposing();
        int length = textEditController.editState.textBuffer.length();
        // Both ends are clamped to 0..length. For example, with length 5, a start of -2 and an end
        // of 9 give the selection 0..5.
        Selection.setSelection(textEditController.editState.textBuffer, Math.max(0, Math.min(this.start, length)), Math.max(0, Math.min(this.end, length)));
    }
}
