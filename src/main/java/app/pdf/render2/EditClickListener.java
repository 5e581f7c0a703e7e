/*
 * Handles the undo and clear buttons of the signature builder. Kind 0 removes the last stroke from
 * the builder's ink canvas, and any other kind removes every stroke. Both paths redraw the canvas.
 * When a stroke-change listener is set, they cast it to a_2 and call updateButtons on its b field,
 * typed as a SignBuilderView, so button opacity follows the empty state.
 */
package app.pdf.render2;

import android.view.View;

import java.util.ArrayList;

import kotlinx.coroutines.tasks.a_2;

public final class EditClickListener implements View.OnClickListener {
    public final SignBuilderView builder;
    public final int kind;

    public EditClickListener(final SignBuilderView builder, final int kind) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override
    public final void onClick(final View view) {
        // SignBuilderView wires kind 0 to undo and kind 1 to clear. Every non-zero kind takes the
        // clear path.
        switch (this.kind) {
            case 0: {
                final InkCanvas inkView = this.builder.inkView;
                final ArrayList strokes = inkView.strokes;
                // An empty list does nothing, so no redraw and no button refresh happen. The
                // buttons are already dimmed for that case.
                if (!strokes.isEmpty()) {
                    // The last element is removed, so repeated taps take strokes off the end of
                    // the list one at a time.
                    strokes.remove(strokes.size() - 1);
                    inkView.invalidate();
                    final StrokeChangeListener listener = inkView.listener;
                    if (listener != null) {
                        ((SignBuilderView) ((a_2) listener).b).updateButtons();
                    }
                    break;
                }
                break;
            }
            default: {
                final InkCanvas inkView2 = this.builder.inkView;
                final ArrayList strokes2 = inkView2.strokes;
                if (!strokes2.isEmpty()) {
                    // Clearing empties the list in one step, so a single redraw and one button
                    // refresh cover every removed stroke.
                    strokes2.clear();
                    inkView2.invalidate();
                    final StrokeChangeListener listener2 = inkView2.listener;
                    if (listener2 != null) {
                        ((SignBuilderView) ((a_2) listener2).b).updateButtons();
                    }
                    break;
                }
                break;
            }
        }
    }
}
