/*
 * Puts the caret back into the active block's text after an edit when told to. It does nothing
 * unless restore is set and the controller's state still shows the same active block, with
 * isLoading and needsLayout both true. A non-negative position is a code-point count; it is turned
 * into a char index and clamped to the buffer. The result is then written to both textPosition and
 * the buffer's selection, and a caret refresh is scheduled.
 */
package app.editor;

import android.text.Selection;

import androidx.core.view.h1_2;
import blocks.TextBlock;

public final class CursorRestorer implements Runnable {

    public final boolean restore;
    public final int position;

    public final h1_2 owner;

    public CursorRestorer(h1_2 veryifyer, boolean mutated, int selStart) {
        this.owner = veryifyer;
        this.restore = mutated;
        this.position = selStart;
    }

    public final void run() {
        h1_2 verifyer = owner;
        TextEditController controller = (TextEditController) verifyer.e;
        if (!restore) {
            return;
        }
        EditState state = controller.editState;
        // If the active block changed or loading/layout is no longer pending, the stored position
        // belongs to stale text and is dropped.
        if (state.activeBlock != (TextBlock) verifyer.c || !state.isLoading || !state.needsLayout) {
            return;
        }
        int codePoint = position;
        if (codePoint >= 0) {
            int charIdx = TextEditController.charIndexFromCodePoint(codePoint, state.textBuffer);
            int length = controller.editState.textBuffer.length();
            // For example, a char index of 12 in a 9-char buffer becomes 9. Any negative value
            // becomes 0 through the max below.
            int offset = Math.min(charIdx, length);
            int minValue = Math.max(0, offset);

            EditState state2 = controller.editState;
            state2.textPosition = minValue;

            EditState state3 = controller.editState;
            Selection.setSelection(state3.textBuffer, minValue);
        }
        // The refresh is scheduled even when position is negative and the caret was left alone.
        controller.scheduleCaretRefresh();
    }
}
