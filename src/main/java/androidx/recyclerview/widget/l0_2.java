package androidx.recyclerview.widget;

import android.text.Selection;
import android.text.SpannableStringBuilder;

import app.editor.EditState;
import app.editor.TextEditController;
import app.jaldetro.engine.EzPdfEditorEngine;
import com.briteto.pdf.viewer.DocumentActivity;

/**
 * A step with two values for one owner; the kind says whose:
 * <ul>
 * <li>8, TextEditController.scheduleTextUpdate (run inside the input watcher's silent run, so
 * the change isn't taken for typing): the edited text becomes the given text and the caret goes
 * to the given position, clamped into it. Example: ("", 0) empties the buffer for a new text
 * box; restoring a block's original text puts its text back at the caret it had.</li>
 * <li>4, ChromeClickListener's export and compress, run once the document was flushed: the
 * system's "create document" picker opens with the suggested name (first) under the request
 * code (value: 5 export, 6 compress), whose result DocumentActivity.onActivityResult writes.</li>
 * <li>7, TextEditController.caretIndexAt's native page warm-up, on the editor queue's worker: the
 * engine opens page (value) into its page cache under its lock, so the next hit test can ask the
 * engine; back on the UI thread the page no longer counts as pending, so a later change of the
 * document can warm it again.</li>
 * </ul>
 * Any kind not written here throws.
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
        if (kind == 4) {
            DocumentActivity.requestCreateDocument((DocumentActivity) owner, value, (String) first);
            return;
        }
        if (kind == 7) {
            warmPage();
            return;
        }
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

    /** Kind 7, on the worker: owner is the TextEditController, first the engine, value the page. */
    private void warmPage() {
        TextEditController controller = (TextEditController) owner;
        EzPdfEditorEngine engine = (EzPdfEditorEngine) first;
        synchronized (engine.lock) {
            engine.acquirePage(value);
        }
        controller.taskQueue.postTask(() -> {
            if (controller.pendingPageIndex == value) {
                controller.pendingPageIndex = -1;
            }
        });
    }
}
