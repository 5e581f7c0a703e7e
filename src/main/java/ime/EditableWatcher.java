/*
 * Mirrors an IME-facing SpannableStringBuilder into the editor. TextWatcher callbacks queue each
 * edit as a TextChange, and span callbacks flag selection or composing moves. Once no batch edit
 * is open, applyPendingChanges turns the queue into native text tasks, range replacements or caret
 * moves. Batch nesting is counted both here and in the ImeSelectionUpdater, and closing the
 * outermost batch applies the queue and then sends any deferred selection update.
 * snapshotSelection copies the editable's ranges into the EditState before edits are applied, and
 * runSilently keeps edits from being forwarded while its action runs.
 */
package ime;

import android.text.Editable;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.inputmethod.BaseInputConnection;

import blocks.TextBlock;
import app.editor.EditState;
import app.editor.FontRejectRevertCallback;
import app.editor.TextEditController;
import app.editor.TextEditQueue;
import app.input.DeleteCharCallback;
import app.navigation.MainNavigationListener;
import app.pdf.render2.CallbackHolder;

import java.util.ArrayList;

/**
 * Watches the IME-facing editable, forwards its text changes to the editor
 * and reports selection and composing ranges back to the input method.
 */
public final class EditableWatcher implements TextWatcher, SpanWatcher {

    public final SpannableStringBuilder text;
    public final MainNavigationListener editor;
    public final ImeSelectionUpdater selectionState;
    /**
     * Written by beforeTextChanged and read by the following onTextChanged, which pairs the
     * removed count and pre-change text with the inserted characters.
     */
    public int countBeforeChange;
    public String textBeforeChange;
    /**
     * TextChange entries in the order onTextChanged recorded them; only applyPendingChanges
     * empties it.
     */
    public final ArrayList pendingChanges = new ArrayList<>();
    /**
     * Composing spans seen when added; onSpanRemoved uses membership here to count their removal
     * as a selection change.
     */
    public final ArrayList watchedSpans = new ArrayList<>();
    /**
     * Selection end at the last snapshot, -1 before any; used to detect caret movement and to
     * check that a deletion ended at the old caret.
     */
    public int lastSelectionEnd = -1;
    /**
     * Nesting count of beginBatchEdit calls; while above zero, text and span callbacks leave
     * changes queued.
     */
    public int batchDepth;
    public boolean applyingSilently;
    /**
     * selectionChanged is set on any selection or composing span change; selectionMoved only when
     * a selection span is newly added, which makes the next apply stop right after its snapshot.
     */
    public boolean selectionChanged, selectionMoved;

    public EditableWatcher(SpannableStringBuilder text,
            MainNavigationListener editor,
            ImeSelectionUpdater selectionState) {
        this.text = text;
        this.editor = editor;
        this.selectionState = selectionState;
    }

    /**
     * Raises both counters; every call needs a matching endBatchEdit, or queued changes stay
     * unapplied and IME updates stay deferred.
     */
    public final void beginBatchEdit() {
        batchDepth++;
        selectionState.batchEditDepth++;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Inside a batch, changes wait for the outermost endBatchEdit.
        if (batchDepth == 0) {
            applyPendingChanges();
        }
    }

    /**
     * Has two paths. With no queued text changes it handles a selection-only update; otherwise it
     * forwards the queued changes, choosing a single native text task, a paired
     * insert-then-delete, or a diff of the whole text. Both paths refresh blink, cursor overlay
     * and view, and then report the selection to the input method.
     */
    public final void applyPendingChanges() {
        if (pendingChanges.isEmpty()) {
            // Nothing to do when neither text nor selection changed.
            if (!selectionChanged) {
                return;
            }
            selectionChanged = false;

            // Read before clearing so the next call starts with the flag unset.
            final boolean directSelectionMove = selectionMoved;
            selectionMoved = false;

            final int selEnd = Selection.getSelectionEnd(text);
            boolean revealCaret = false;
            if (!applyingSilently) {
                EditState state = ((TextEditController) editor.target).editState;
                // Reveal the caret only in the editing state these three flags describe and only
                // if the caret end moved; the comparison must run before snapshotSelection
                // overwrites lastSelectionEnd.
                revealCaret = state.canUndo && state.isLoading && state.needsLayout
                        && selEnd >= 0 && selEnd != lastSelectionEnd;
            }
            snapshotSelection();

            // A newly added selection span is already captured by the snapshot; returning skips
            // the caret move, redraw and IME report.
            if (directSelectionMove) {
                return;
            }

            if (revealCaret) {
                TextEditController controller = (TextEditController) editor.target;
                // Clamped to the buffer: a selection end of 12 with a 10-character buffer moves
                // the caret to 10.
                TextEditController.requestCaretMove(controller,
                        Math.max(0, Math.min(selEnd, controller.editState.textBuffer.length())), false);
            }

            TextEditController controller = (TextEditController) editor.target;
            controller.scheduleBlink();
            controller.flushCursorOverlay();
            controller.editorView.invalidate();
            // Cleared before requestPersist, so the same block is not persisted again on a later
            // pass unless it is set again.
            TextBlock nativeHit = controller.editingBlock;
            if (nativeHit != null) {
                controller.editingBlock = null;
                controller.requestPersist(nativeHit);
            }
            updateSelectionState();
            return;
        }

        // Copies and clears the queue before any edit is forwarded, so anything queued while these
        // are applied waits for a later pass instead of being reapplied.
        ArrayList changes = new ArrayList<>(pendingChanges);
        pendingChanges.clear();
        selectionChanged = false;
        selectionMoved = false;
        // Captured before snapshotSelection overwrites it; the single-deletion check compares
        // against the caret from before this change.
        final int prevSelEnd = lastSelectionEnd;
        snapshotSelection();

        // With no selection in the editable, the queued changes were already cleared above and are
        // not applied, and no refresh runs.
        if (Selection.getSelectionStart(text) >= 0) {
            // The label lets the insert-then-delete case leave with break while still running the
            // refresh after this block.
            applyEdits:
            if (!applyingSilently) {
                TextEditController controller = (TextEditController) editor.target;
                EditState state = controller.editState;
                if (state.canUndo && state.isLoading && state.needsLayout) {
                    // Fast path: exactly one change and no composing span.
                    if (changes.size() == 1 && BaseInputConnection.getComposingSpanStart(text) < 0) {
                        TextChange change = (TextChange) changes.get(0);
                        int selEnd = Selection.getSelectionEnd(text);
                        // Plain insertion with the caret right after it, e.g. typing "a" at 5
                        // gives start 5, inserted length 1 and selection end 6.
                        if (change.removedCount == 0 && change.insertedText.length() > 0
                                && selEnd == change.insertedText.length() + change.start) {
                            // A newline is queued as a "newline" task with a DeleteCharCallback
                            // built with 28, rather than as inserted characters.
                            if ("\n".equals(change.insertedText)) {
                                TextBlock block = state.activeBlock;
                                if (block != null && block.isEditable()) {
                                    int position = state.textPosition;
                                    String bufferText = state.textBuffer.toString();
                                    // The one-element array is handed to both the action and the
                                    // FontRejectRevertCallback, so both refer to the same slot;
                                    // the buffer text is captured before queueing.
                                    String[] result = {null};
                                    TextEditQueue queue = controller.taskQueue;
                                    DeleteCharCallback action = new DeleteCharCallback(28, block, result);
                                    FontRejectRevertCallback args = new FontRejectRevertCallback(controller, result, bufferText, block);
                                    queue.queueNativeText("newline", block, action, position, controller, args, false);
                                }
                            } else {
                                TextBlock block = state.activeBlock;
                                if (block != null && block.isEditable() && change.insertedText.length() != 0) {
                                    // Converted to code points, so a surrogate pair of two chars
                                    // reaches the task as one value.
                                    int[] codePoints = CallbackHolder.toCodePoints(change.insertedText);
                                    int position = state.textPosition;
                                    String bufferText = state.textBuffer.toString();
                                    String[] result = {null};
                                    TextEditQueue queue = controller.taskQueue;
                                    CallbackHolder action = new CallbackHolder(block, codePoints, result);
                                    FontRejectRevertCallback args = new FontRejectRevertCallback(controller, result, bufferText, block);
                                    queue.queueNativeText("inputUcs", block, action, position, controller, args, false);
                                }
                            }
                        } else if (change.insertedText.isEmpty() && change.removedCount > 0
                                && selEnd == change.start) {
                            // Backspace over the char at index 3 gives start 3, removedCount 1 and
                            // removedEnd 4; with the previous caret at 4 and one code point
                            // removed, it goes as "deleteChar".
                            int removedEnd = change.start + change.removedCount;
                            // a single code point deleted just before the caret
                            if (prevSelEnd == removedEnd
                                    && Character.codePointCount(change.previousText, change.start, removedEnd) == 1) {
                                TextBlock block = state.activeBlock;
                                if (block != null && block.isEditable()) {
                                    int position = state.textPosition;
                                    String bufferText = state.textBuffer.toString();
                                    String[] result = {null};
                                    controller.taskQueue.queueNativeText("deleteChar", block,
                                            new DeleteCharCallback(25, block, result), position, controller,
                                            new FontRejectRevertCallback(controller, result, bufferText, block), false);
                                }
                            } else {
                                // Deletions of several code points, or ones not ending at the old
                                // caret, go through replaceRange with the pre-change text.
                                editor.replaceRange(change.start, change.removedCount + change.start,
                                        change.previousText, change.insertedText);
                            }
                        } else {
                            // Any other single change, such as a replacement or an insertion that
                            // does not end at the caret.
                            editor.replaceRange(change.start, change.removedCount + change.start,
                                    change.previousText, change.insertedText);
                        }
                    } else {
                        // Reached for several changes or when a composing span exists; the first
                        // change's previousText is the text before the whole queue.
                        String previousText = ((TextChange) changes.get(0)).previousText;
                        if (changes.size() == 2) {
                            TextChange removal = (TextChange) changes.get(0);
                            TextChange insertion = (TextChange) changes.get(1);
                            // removal followed by an insertion at the same place: insert after the old range, then delete it
                            if (removal.removedCount > 0 && removal.insertedText.isEmpty()
                                    && insertion.removedCount == 0 && insertion.insertedText.length() > 1
                                    && insertion.start == removal.start) {
                                // Inserting after the old range keeps the removal's offsets valid:
                                // old "abc", removal of 2 at 1, insertion "xy" at 1 gives "abcxy"
                                // at 3, then removing 1 to 3 gives "axy".
                                int insertAt = insertion.start + removal.removedCount;
                                editor.replaceRange(insertAt, insertAt, previousText, insertion.insertedText);
                                editor.replaceRange(removal.start, removal.removedCount + removal.start,
                                        previousText, "");
                                int selEnd = Selection.getSelectionEnd(text);
                                if (selEnd >= 0) {
                                    // After multi-step edits the caret is moved to the editable's
                                    // selection end, clamped to the buffer, with the flag true.
                                    TextEditController.requestCaretMove(controller,
                                            Math.max(0, Math.min(selEnd, controller.editState.textBuffer.length())),
                                            true);
                                }
                                break applyEdits;
                            }
                        }
                        // diff the old text against the current one and apply the changed middle part
                        final String newText = text.toString();
                        int oldLength = previousText.length();
                        int newLength = newText.length();
                        int min = Math.min(oldLength, newLength);
                        int prefix;
                        // prefix ends at the first differing char or at the shorter length.
                        for (prefix = 0; prefix < min && previousText.charAt(prefix) == newText.charAt(prefix);
                                prefix++) {}
                        int suffix;
                        // Bounded by min - prefix so the suffix never overlaps the prefix; old
                        // "hello" and new "help" give prefix 3 and suffix 0, so 3 to 5 is replaced
                        // with "p".
                        for (suffix = 0; suffix < min - prefix
                                && previousText.charAt(oldLength - 1 - suffix) == newText.charAt(newLength - 1 - suffix);
                                suffix++) {}
                        // keep surrogate pairs whole
                        if (prefix > 0 && prefix < oldLength && prefix < newLength
                                && Character.isHighSurrogate(previousText.charAt(prefix - 1))) {
                            // Moving the split before the high surrogate puts the whole pair into
                            // the replaced part.
                            prefix--;
                        }
                        // Likewise, a low surrogate at the suffix edge is pulled into the replaced
                        // part.
                        if (suffix > 0 && suffix < oldLength - prefix && suffix < newLength - prefix
                                && Character.isLowSurrogate(previousText.charAt(oldLength - suffix))) {
                            suffix--;
                        }
                        int oldEnd = oldLength - suffix;
                        String replacement = newText.substring(prefix, newLength - suffix);
                        // Equal texts give an empty range and empty replacement, so nothing is
                        // forwarded and the caret is not moved.
                        if (prefix != oldEnd || !replacement.isEmpty()) {
                            editor.replaceRange(prefix, oldEnd, previousText, replacement);
                            int selEnd = Selection.getSelectionEnd(text);
                            if (selEnd >= 0) {
                                TextEditController.requestCaretMove(controller,
                                        Math.max(0, Math.min(selEnd, controller.editState.textBuffer.length())),
                                        true);
                            }
                        }
                    }
                }
            }

            // Runs whenever a selection exists, including silent and non-editing passes.
            TextEditController target = (TextEditController) editor.target;
            // Scrolls only when fitBoundsToText reports true.
            if (target.pageMapper.fitBoundsToText()) {
                target.scrollToCaret();
            }

            target.scheduleBlink();
            target.flushCursorOverlay();
            target.editorView.invalidate();

            TextBlock nativeHit = target.editingBlock;
            if (nativeHit != null) {
                target.editingBlock = null;
                target.requestPersist(nativeHit);
            }
        }

        // Reached on every path past the early returns, including when no selection existed.
        updateSelectionState();
    }


    // -- TextWatcher callbacks ----------------------------------------------

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // The whole text is copied before each change, so every TextChange carries its own
        // pre-change snapshot; i2 is the count about to be replaced.
        this.textBeforeChange = charSequence.toString();
        this.countBeforeChange = i2;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // The i3 characters starting at i are the new text.
        String str = charSequence.subSequence(i, i + i3).toString();
        TextChange change = new TextChange(textBeforeChange, i, countBeforeChange, str);
        pendingChanges.add(change);
    }


    // -- Batch edit ---------------------------------------------------------
    public final void endBatchEdit() {
        ImeSelectionUpdater sel = selectionState;

        // Guards against an unmatched call taking the count below zero.
        if (batchDepth > 0) {
            batchDepth--;
        }

        // The finally block lowers the IME depth even if applying the changes throws.
        try {
            if (batchDepth == 0) {
                applyPendingChanges();
            }
        } finally {
            if (sel.batchEditDepth != 0) {
                sel.batchEditDepth--;

                // The send deferred by updateSelectionState happens once, when the outermost batch
                // closes.
                if (sel.batchEditDepth == 0 && sel.updatePending) {
                    sel.updatePending = false;
                    sel.sendIfChanged();
                }
            }
        }
    }


    // -- Selection tracking -------------------------------------------------
    public final void updateSelectionState() {
        // Nothing is reported unless both canUndo and isLoading are set.
        EditState state = ((TextEditController) editor.target).editState;
        if (!state.canUndo || !state.isLoading) {
            return;
        }

        Editable editable = text;
        int composingStart = BaseInputConnection.getComposingSpanStart(editable);
        // Without a composing span both ends are reported as -1.
        int composingEnd = composingStart < 0 ? -1 : BaseInputConnection.getComposingSpanEnd(editable);

        selectionState.selectionStart = Selection.getSelectionStart(editable);
        selectionState.selectionEnd = Selection.getSelectionEnd(editable);
        selectionState.composingStart = composingStart;
        selectionState.composingEnd = composingEnd;

        // During a batch the range is only recorded and marked pending.
        if (selectionState.batchEditDepth > 0) {
            selectionState.updatePending = true;
        } else {
            selectionState.sendIfChanged();
        }
    }

    // -- SpanWatcher callbacks ----------------------------------------------

    public final void handleSpanChange(Object span, boolean isNew) {
        // Notifications about this watcher's own span are ignored.
        if (span == this) {
            return;
        }
        // Intermediate span updates are skipped; the later non-intermediate update reports the
        // change.
        if (text.getSpanStart(span) >= 0 && (text.getSpanFlags(span) & Spanned.SPAN_INTERMEDIATE) != 0) {
            return;
        }
        if (span == Selection.SELECTION_START || span == Selection.SELECTION_END
                || text.getSpanStart(span) >= 0 && (text.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0) {
            selectionChanged = true;
            if (isNew) {
                if (span == Selection.SELECTION_START || span == Selection.SELECTION_END) {
                    selectionMoved = true;
                } else if ((text.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0
                        && !watchedSpans.contains(span)) {
                    watchedSpans.add(span);
                }
            }
            // Applies at once only outside a batch and with no text changes queued; queued text
            // changes are applied from afterTextChanged instead.
            if (batchDepth == 0 && pendingChanges.isEmpty()) {
                applyPendingChanges();
            }
        }
    }

    @Override
    public final void onSpanAdded(Spannable spannable, Object span, int start, int end) {
        handleSpanChange(span, true);
    }

    @Override
    public final void onSpanChanged(Spannable spannable, Object span, int start, int end, int newStart, int newEnd) {
        handleSpanChange(span, false);
    }

    @Override
    public final void onSpanRemoved(Spannable spannable, Object span, int start, int end) {
        // A removed span is no longer attached, so its composing flag cannot be read; membership
        // here decides whether its removal moves the composing range.
        if (watchedSpans.remove(span)) {
            selectionChanged = true;
            if (batchDepth == 0 && pendingChanges.isEmpty()) {
                applyPendingChanges();
            }
        } else {
            handleSpanChange(span, false);
        }
    }

    // -- Helpers ------------------------------------------------------------

    /**
     * Runs the action with edits to the editable kept from being forwarded to the editor.
     */
    public final void runSilently(Runnable action) {
        // Restoring the previous value, not false, keeps nested calls silent until the outermost
        // one ends.
        boolean prev = applyingSilently;
        applyingSilently = true;
        try {
            action.run();
        } finally {
            applyingSilently = prev;
        }
    }

    /**
     * Copies the editable's selection and composing range into the editor state.
     */
    public final void snapshotSelection() {
        SpannableStringBuilder spannableStringBuilder = text;
        int selectionStart = Selection.getSelectionStart(spannableStringBuilder);
        int selectionEnd = Selection.getSelectionEnd(spannableStringBuilder);
        int composingSpanStart = BaseInputConnection.getComposingSpanStart(spannableStringBuilder);
        int composingSpanEnd = BaseInputConnection.getComposingSpanEnd(spannableStringBuilder);
        lastSelectionEnd = selectionEnd;
        // With no selection the caret falls back to 0, then is clamped to the buffer length.
        int caret = selectionEnd < 0 ? 0 : selectionEnd;
        if (composingSpanStart < 0) {
            composingSpanEnd = -1;
        }
        EditState editState = ((TextEditController) editor.target).editState;
        editState.textPosition = Math.max(0, Math.min(caret, editState.textBuffer.length()));
        if (selectionStart >= 0 && selectionEnd >= 0 && selectionStart != selectionEnd) {
            // Stored in order: a selection from 8 back to 3 gives symbol 3 and freq 8.
            editState.selectionState.symbol = Math.min(selectionStart, selectionEnd);
            editState.selectionState.freq = Math.max(selectionStart, selectionEnd);
        } else {
            editState.selectionState.reset();
        }
        // These EditState fields receive the composing range, not the selection.
        editState.selectionStart = composingSpanStart;
        editState.selectionEnd = composingSpanEnd;
    }
}
