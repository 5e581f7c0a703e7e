/*
 * Moves the caret in the controller's edit state to a stored position, keeping textPosition and
 * the buffer's selection in step. Modes 0 and 1 do the same thing: they clamp the position into
 * the range 0 to buffer length before applying it. Any other mode applies the position unchanged.
 */
package app.editor;

import android.text.Selection;

public final class SelectionSetter implements Runnable {

    public final int position;

    public final int mode;

    public final TextEditController owner;

    public SelectionSetter(TextEditController editController, int cursorPosition, int mode) {
        this.mode = mode;
        this.owner = editController;
        this.position = cursorPosition;
    }

    public final void run() {

        switch (mode) {
            case 0: {
                TextEditController controller = owner;

                EditState state = controller.editState;
                int length = state.textBuffer.length();
                // For example, position 12 on a 5-char buffer gives 5, and position -3 gives 0.
                int minValue = Math.min(position, length);
                int maxValue = Math.max(0, minValue);

                EditState state2 = controller.editState;
                state2.textPosition = maxValue;

                EditState state3 = controller.editState;
                Selection.setSelection(state3.textBuffer, maxValue);
                return;
            }
            case 1: {
                TextEditController controller = owner;

                EditState state = controller.editState;
                int length = state.textBuffer.length();
                int minValue = Math.min(position, length);
                int maxValue = Math.max(0, minValue);

                EditState state2 = controller.editState;
                state2.textPosition = maxValue;

                EditState state3 = controller.editState;
                Selection.setSelection(state3.textBuffer, maxValue);
                return;
            }
            default: {

                EditState state = owner.editState;
                // No clamping here, so the caller must supply a position within 0 to buffer length
                // for setSelection to accept it.
                int start = state.textPosition = position;

                EditState state2 = owner.editState;
                Selection.setSelection(state2.textBuffer, start);
            }
        }
    }
}
