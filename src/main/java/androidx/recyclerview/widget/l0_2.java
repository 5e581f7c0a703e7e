package androidx.recyclerview.widget;

import android.text.Selection;
import android.text.SpannableStringBuilder;

import app.editor.EditState;
import app.editor.TextEditController;

/**
 * A step with two values for one owner; the kind says whose:
 * <ul>
 * <li>8, TextEditController.scheduleTextUpdate (run inside the input watcher's silent run, so
 * the change isn't taken for typing): the edited text becomes the given text and the caret goes
 * to the given position, clamped into it. Example: ("", 0) empties the buffer for a new text
 * box; restoring a block's original text puts its text back at the caret it had.</li>
 * </ul>
 * Kinds 4 (ChromeClickListener's export steps) and 7 (TextEditController's native page warm-up)
 * are added with their owners' remaining work; any kind not written here throws.
 */
public final class l0_2 implements Runnable {
    public final Object owner;
    public final Object first;
    public final int value;
    public final int kind;

    public l0_2(Object owner, Object first, int value, int kind) {
        this.owner = owner;
        this.first = first;
        this.value = value;
        this.kind = kind;
    }

    /** The form ChromeClickListener builds (owner, number, value, kind); same slots. */
    public l0_2(Object owner, int value, Object first, int kind) {
        this(owner, first, value, kind);
    }

    @Override
    public void run() {
        if (kind != 8) {
            throw new UnsupportedOperationException("l0_2 kind " + kind);
        }
        EditState state = ((TextEditController) owner).editState;
        SpannableStringBuilder buffer = state.textBuffer;
        CharSequence text = (CharSequence) first;
        buffer.replace(0, buffer.length(), text == null ? "" : text);
        int caret = Math.max(0, Math.min(value, buffer.length()));
        state.textPosition = caret;
        Selection.setSelection(buffer, caret);
    }
}
