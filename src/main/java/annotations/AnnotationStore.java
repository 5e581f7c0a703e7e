package annotations;

import app.editor.EditCallback;
import app.editor.TextEditController;
import blocks.TextBlock;

/**
 * The listener of a queued block join (TextEditController.joinBlocks). The join task fills the
 * one-element arrays on the worker: {@link #reverse}[0] says the engine joined the blocks,
 * {@link #join}[0] is the length of the target's text before the join (the join point) and
 * {@link #sourceText}[0] the joined text. When the join was applied, the edit buffer takes the
 * joined text with the caret at the join point; if the user typed meanwhile (the buffer no
 * longer holds {@link #fullText}, or a selection was made), the typed text wins and the target
 * block is persisted instead.
 */
public final class AnnotationStore implements EditCallback {
    public TextEditController controller;
    /** [0] true once the engine joined the blocks. */
    public boolean[] reverse;
    /** The block merged into {@link #target}. */
    public TextBlock source;
    /** The block that keeps the joined text. */
    public TextBlock target;
    /** The edit buffer's text when the join was queued. */
    public String fullText;
    /** [0] the joined text, as the engine holds it after the join. */
    public String[] sourceText;
    /** [0] the target's text length before the join, where the caret goes. */
    public int[] join;

    @Override
    public void onFontRejected(String reason, TextBlock block, boolean success) {
        if (!success || reverse == null || !reverse[0] || sourceText == null || sourceText[0] == null) {
            return;
        }
        TextEditController text = controller;
        if (!fullText.contentEquals(text.editState.textBuffer) || text.editState.hasValidSelection()) {
            text.requestPersist(target);
        } else {
            text.scheduleTextUpdate(join[0], sourceText[0]);
        }
    }
}
