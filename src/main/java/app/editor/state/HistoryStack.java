package app.editor.state;

import app.history.PageEditAction;
import app.history.PageReorderAction;
import app.pagenav.PageNavigator;
import app.pages.UndoResult;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.AnnotationSession;
import app.util.CallbackRef;
import com.briteto.pdf.PdfCore;

import java.util.ArrayDeque;

/**
 * The page-edit history of the Pages tab ({@link PageEditAction} turns and added pages,
 * {@link PageReorderAction} moves), in two layers built together:
 * <ul>
 * <li>the document's history, made with {@link #HistoryStack(PageNavigator)}: {@link #primary}
 * is the navigator of the document's activity, {@link #secondary} the stacks below, and
 * {@link #extra} a {@link CallbackRef} to the navigator that {@link #undo} works through;</li>
 * <li>the stacks: {@link #primary} the undo stack and {@link #secondary} the redo stack, both
 * ArrayDeques, newest last (redo takes its entry from the end).</li>
 * </ul>
 */
public final class HistoryStack {
    public final Object primary;
    public final Object secondary;
    public final Object extra;

    /** The history of the document shown by {@code navigator}'s activity, with empty stacks. */
    public HistoryStack(PageNavigator navigator) {
        this.primary = navigator;
        this.secondary = new HistoryStack();
        this.extra = new CallbackRef(navigator);
    }

    private HistoryStack() {
        this.primary = new ArrayDeque<Object>();
        this.secondary = new ArrayDeque<Object>();
        this.extra = null;
    }

    /** Records a page edit the document just took (on the stacks); a new edit ends redo. */
    public void push(Object edit) {
        ((ArrayDeque<Object>) primary).addLast(edit);
        ((ArrayDeque<Object>) secondary).clear();
    }

    /**
     * After a page edit the document took: the view reloads and shows {@code page}, e.g. the new
     * page after an insert (called on the document's history).
     */
    public void commitPageReference(int page) {
        ((PageNavigator) primary).goToPage(page);
    }

    /** After a page edit the document refused: tells the user it failed. */
    public void cancel() {
        ((PageNavigator) primary).showOperationFailed();
    }

    /**
     * Undoes the newest page edit on the stacks through the document of {@code ref}'s navigator
     * and moves it to the redo stack. Fails, leaving the stacks alone, when there is no edit, no
     * open document or the engine refuses; the result's page is the edit's page.
     */
    public UndoResult undo(CallbackRef ref) {
        ArrayDeque<Object> undo = (ArrayDeque<Object>) primary;
        Object edit = undo.peekLast();
        AnnotationSession session = ((PageNavigator) ref.target).activity.document;
        if (edit == null || session == null) {
            return new UndoResult(false, -1);
        }
        PdfCore core = ((AnnotationEditor) session).pdfCore;
        boolean done;
        int page;
        if (edit instanceof PageReorderAction) {
            PageReorderAction move = (PageReorderAction) edit;
            done = move.revert(core);
            page = move.page;
        } else {
            PageEditAction change = (PageEditAction) edit;
            done = change.revert(core);
            page = change.page;
        }
        if (done) {
            undo.removeLast();
            ((ArrayDeque<Object>) secondary).addLast(edit);
        }
        return new UndoResult(done, page);
    }

    /** Empties one of the stacks ({@link #primary} or {@link #secondary}). */
    public void clear(ArrayDeque deque) {
        deque.clear();
    }
}
