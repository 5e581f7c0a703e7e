/*
 * Holds the selection and composing range last computed and the range last sent to the input
 * method, and reports through InputMethodManager.updateSelection only when they differ or nothing
 * was sent yet.
 */
package ime;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.pdf.render.ReaderGestureHandler;

import ui.InputViewHost;

public final class ImeSelectionUpdater {
    public boolean updatePending;
    public boolean hasSentSelection;
    public int batchEditDepth;
    public int selectionStart = -1, selectionEnd = -1;
    public int composingStart = -1, composingEnd = -1;
    /**
     * Values from the latest sendSelection, compared against the current fields by sendIfChanged.
     */
    public int sentSelectionStart, sentSelectionEnd, sentComposingStart, sentComposingEnd;
    public final InputViewHost host;

    public ImeSelectionUpdater(InputViewHost host) {
        this.host = host;
    }

    public final void sendSelection() {
        hasSentSelection = true;
        sentSelectionStart = selectionStart;
        sentSelectionEnd = selectionEnd;
        sentComposingStart = composingStart;
        sentComposingEnd = composingEnd;

        // host.target is cast to ReaderGestureHandler and used as the view the input method is
        // bound to.
        View editorView = (ReaderGestureHandler) host.target;
        InputMethodManager imm = (InputMethodManager) editorView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The sent fields are updated even without a manager, so an unchanged range is not sent
        // again.
        if (imm != null) {
            imm.updateSelection(editorView,
                    sentSelectionStart, sentSelectionEnd,
                    sentComposingStart, sentComposingEnd);
        }
    }

    public final void sendIfChanged() {
        if (!hasSentSelection
                || sentSelectionStart != selectionStart
                || sentSelectionEnd != selectionEnd
                || sentComposingStart != composingStart
                || sentComposingEnd != composingEnd) {
            sendSelection();
        }
    }
}
