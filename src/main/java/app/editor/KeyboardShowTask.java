/*
 * Gives the editor view input focus, pushes the current selection and composing range to the input
 * method, and asks for the soft keyboard. When a forced request is refused, it falls back to a
 * window toggle. delayMs only appears in the log.
 */
package app.editor;

import logging.Logger2;

/**
 * Main-thread {@link Runnable} for {@link TextEditController}: while editing, claims input
 * focus for the editor view, syncs the IME selection and shows the soft keyboard, then
 * scrolls to the caret.
 */
public final class KeyboardShowTask implements Runnable {

    public final TextEditController owner;
    public final boolean forceShow;
    public final long delayMs;

    public KeyboardShowTask(TextEditController owner, boolean forceShow, long delayMs) {
        super();
        this.owner = owner;
        this.forceShow = forceShow;
        this.delayMs = delayMs;
    }

    @Override
    public final void run() {
        TextEditController t = owner;
        android.view.View v = t.editorView;
        EditState es = t.editState;
        // Both EditState flags must be set, the same guard the caret blink in CursorBlinkTask
        // uses; otherwise nothing happens.
        if (!es.canUndo || !es.isLoading) return;
        // The view is made focusable first, because Android refuses focus requests from a view
        // that is not focusable.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        android.view.View root = v.getRootView();
        android.view.View focused = root != null ? root.findFocus() : null;
        if (focused != null && focused != v) focused.clearFocus();
        boolean touchFocus = v.requestFocusFromTouch();
        boolean hasFocus = v.requestFocus();
        Logger2.log("ensureHostInputFocus touch=" + touchFocus + " focus=" + hasFocus
                + " hasFocus=" + v.hasFocus()
                + " oldFocus=" + (focused == null ? "null" : focused.getClass().getSimpleName()));
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) v
                .getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.viewClicked(v);
        // Input is restarted only when the composer text has no composing span, so a composition
        // in progress is not reset.
        if (android.view.inputmethod.BaseInputConnection.getComposingSpanStart(
                t.composer.text) < 0) {
            imm.restartInput(v);
        }
        // Selection.getSelectionStart and getSelectionEnd return -1 when the buffer has no
        // selection; max clamps that to 0.
        int selStart = Math.max(0, android.text.Selection.getSelectionStart(es.textBuffer));
        int selEnd = Math.max(0, android.text.Selection.getSelectionEnd(es.textBuffer));
        t.composingState.selectionStart = selStart;
        t.composingState.selectionEnd = selEnd;
        t.composingState.composingStart = es.selectionStart;
        t.composingState.composingEnd = es.selectionEnd;
        t.composingState.sendSelection();
        t.cursorOverlay.updateCursorAnchorInfo();
        boolean shown = forceShow
                ? imm.showSoftInput(v, android.view.inputmethod.InputMethodManager.SHOW_FORCED)
                : imm.showSoftInput(v, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
        Logger2.log("showKeyboard delay=" + delayMs + " force=" + forceShow
                + " shown=" + shown + " hasFocus=" + v.hasFocus()
                + " windowToken=" + (v.getWindowToken() != null));
        // Only a refused forced request escalates to toggleSoftInputFromWindow; a refused implicit
        // request is left as it is.
        if (!shown && forceShow) {
            imm.toggleSoftInputFromWindow(
                    v.getWindowToken(),
                    android.view.inputmethod.InputMethodManager.SHOW_FORCED,
                    0);
        }
        t.scrollToCaret();
    }
}
