package app.ui.listeners;

import android.text.Selection;
import android.text.SpannableStringBuilder;

import app.editor.EditState;
import app.editor.TextEditController;

/**
 * A UI step with a text and a range for one owner; the kind says whose:
 * <ul>
 * <li>3, UndoRedoRunner's resync after an undo or redo (run inside the input watcher's silent
 * run, so it isn't taken for typing): the edited text becomes the restored text and the old
 * selection is selected again, its ends clamped into the text. Example: "hello world" restored
 * with the range 6..11 selects "world".</li>
 * </ul>
 * Any other kind throws, so a missing branch shows instead of doing nothing.
 */
public final class UiTask implements Runnable {
    public final Object owner;
    public final CharSequence text;
    public final int start;
    public final int end;
    public final int kind;

    public UiTask(Object owner, CharSequence text, int start, int end, int kind) {
        this.owner = owner;
        this.text = text;
        this.start = start;
        this.end = end;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 3) {
            throw new UnsupportedOperationException("UiTask kind " + kind);
        }
        EditState state = ((TextEditController) owner).editState;
        SpannableStringBuilder buffer = state.textBuffer;
        buffer.replace(0, buffer.length(), text == null ? "" : text);
        int length = buffer.length();
        int from = Math.max(0, Math.min(start, length));
        int to = Math.max(from, Math.min(end, length));
        state.textPosition = to;
        Selection.setSelection(buffer, from, to);
    }
}
