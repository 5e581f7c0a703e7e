package history;

import android.graphics.RectF;

import app.analytics.PdfAnnotationManager;
import app.history.AnnotationRecord;
import app.history.EditRecord;
import app.pdf.model.PdfAnnot;
import com.briteto.pdf.PdfCore;
import logging.Logger2;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * The annotation undo and redo history of one open document.
 *
 * <p>Each change is one {@link EditRecord} holding the annotation's state before and after it, by
 * kind: 1 created (after only), 2 deleted (before only), 3 changed (both). The record's
 * {@code order} is the annotation's session id ({@link PdfAnnotationManager#getAnnotationId}).
 * When undo or redo has to re-create an annotation, the id is moved to the new annotation, so
 * every record of it still reaches it. {@link #authored} keeps, per id, the latest full state of
 * each annotation made or edited this session, which is what a delete needs to be undone.
 *
 * <p>The editor fills the fields after construction. Every reader and writer of the stacks and
 * of {@link #authored} holds the monitor of {@link #pdfCore}, the same object that serialises
 * the engine calls, so a step and the engine calls it makes never interleave with another.
 */
public final class AnnotationStore {
    /** Steps that can be undone, newest first. */
    public ArrayDeque<EditRecord> undoStack;
    /** Undone steps that can be redone, newest first; any new step clears it. */
    public ArrayDeque<EditRecord> redoStack;
    /** The latest full state of each annotation made or edited this session, by id. */
    public HashMap<Integer, AnnotationRecord> authored;
    /** Creates, deletes and names the document's annotations. */
    public PdfAnnotationManager manager;
    /** The editor's block actions, kept with the history of the same document. */
    public Object actions;
    /** The engine that re-creates annotations and moves their rectangles. */
    public PdfCore core;
    /** The document's engine; its monitor guards the history. */
    public PdfCore pdfCore;

    /**
     * Logs a change that could not be recorded, so it will not be undoable; what names the
     * change, e.g. "a move of an annotation whose rectangle could not be read".
     */
    public void reportError(String what) {
        Logger2.warn("ezpdf history: not recorded: " + what);
    }

    /** The rectangle of annotation {@code annotId} as the engine has it now, or null. */
    public RectF boundsOf(int pageIndex, int annotId) {
        PdfAnnot annot = manager.findAnnotationById(pageIndex, annotId);
        return annot == null || annot.bounds == null ? null : new RectF(annot.bounds);
    }

    /**
     * Records that annotation {@code annotId} was just made, with {@code record} its full state.
     * A null record (its state could not be captured) leaves no undo step.
     */
    public void putRecord(int pageIndex, int annotId, AnnotationRecord record) {
        if (record == null) {
            reportError("a new annotation whose state could not be captured");
            return;
        }
        synchronized (pdfCore) {
            authored.put(annotId, record);
            clearRedo();
            undoStack.push(new EditRecord(1, pageIndex, annotId, null, record, false));
        }
    }

    /**
     * Records a change of annotation {@code annotId} from {@code before} to {@code after}.
     * {@code inPlace} marks a change of the rectangle alone (a move): undo and redo then set the
     * rectangle back instead of re-creating the annotation. The annotation's authored state takes
     * the change (see {@link AnnotationRecord#mergeWith}).
     */
    public void commit(int pageIndex, int annotId, AnnotationRecord before, AnnotationRecord after,
            boolean inPlace) {
        synchronized (pdfCore) {
            remember(annotId, after);
            clearRedo();
            undoStack.push(new EditRecord(3, pageIndex, annotId, before, after, inPlace));
        }
    }

    /** The authored state of annotation {@code annotId}, or null if none was recorded. */
    public AnnotationRecord getRecord(int annotId) {
        synchronized (pdfCore) {
            return authored.get(annotId);
        }
    }

    /** Drops the authored state of annotation {@code annotId} (it was deleted untracked). */
    public void forgetRecord(int annotId) {
        synchronized (pdfCore) {
            authored.remove(annotId);
        }
    }

    /** Empties the redo stack; a new step makes the undone ones unreachable. */
    public void clearRedo() {
        synchronized (pdfCore) {
            redoStack.clear();
        }
    }

    /**
     * Forgets all history after the document was replaced underneath it (e.g. reloaded from its
     * signed bytes): the records no longer match the document's annotations.
     */
    public void invalidate() {
        synchronized (pdfCore) {
            undoStack.clear();
            redoStack.clear();
            authored.clear();
            ((HashMap) manager.tertiary).clear();
        }
    }

    /**
     * Undoes the newest step and moves it to the redo stack. False, leaving both stacks as they
     * were, when there is nothing to undo or the engine refused.
     */
    public boolean undo() {
        synchronized (pdfCore) {
            EditRecord record = undoStack.peek();
            if (record == null) {
                return false;
            }
            boolean done;
            switch (record.kind) {
                case 1:
                    done = remove(record.page, record.order);
                    break;
                case 2:
                    done = restore(record.page, record.order, record.before);
                    break;
                default:
                    done = record.applied
                            ? moveTo(record.page, record.order, record.before)
                            : replace(record.page, record.order, record.before);
                    break;
            }
            if (!done) {
                Logger2.warn("ezpdf history: undo of a kind " + record.kind + " step failed");
                return false;
            }
            undoStack.pop();
            redoStack.push(record);
            return true;
        }
    }

    /**
     * Applies {@code record} again. The caller holds the monitor and moves the record from the
     * redo to the undo stack when this returns true.
     */
    public boolean redo(EditRecord record) {
        synchronized (pdfCore) {
            switch (record.kind) {
                case 1:
                    return restore(record.page, record.order, record.after);
                case 2:
                    return remove(record.page, record.order);
                default:
                    return record.applied
                            ? moveTo(record.page, record.order, record.after)
                            : replace(record.page, record.order, record.after);
            }
        }
    }

    /** Deletes annotation {@code annotId}; its authored state stays for a later re-create. */
    private boolean remove(int pageIndex, int annotId) {
        return manager.deleteAnnotationById(pageIndex, annotId);
    }

    /** Re-creates an annotation from {@code state} and moves {@code annotId} to it. */
    private boolean restore(int pageIndex, int annotId, AnnotationRecord state) {
        if (state == null) {
            return false;
        }
        String name = state.recreate(core, manager);
        if (name == null) {
            return false;
        }
        manager.rebind(annotId, name);
        authored.put(annotId, state);
        return true;
    }

    /** Replaces annotation {@code annotId} by one made from {@code state}. */
    private boolean replace(int pageIndex, int annotId, AnnotationRecord state) {
        if (state == null || !remove(pageIndex, annotId)) {
            return false;
        }
        return restore(pageIndex, annotId, state);
    }

    /** Sets the rectangle of annotation {@code annotId} to the one {@code state} holds. */
    private boolean moveTo(int pageIndex, int annotId, AnnotationRecord state) {
        String name = manager.getAnnotationName(annotId);
        if (state == null || name == null || !state.isInBounds(core, name)) {
            return false;
        }
        ((HashMap) manager.tertiary).remove(name);
        remember(annotId, state);
        return true;
    }

    /** Folds {@code change} into the authored state of {@code annotId}, if there is one. */
    private void remember(int annotId, AnnotationRecord change) {
        AnnotationRecord known = authored.get(annotId);
        if (known != null) {
            authored.put(annotId, known.mergeWith(change));
        } else if (change != null && change.type != 0 && change.type != 8) {
            // A partial change (bounds or text alone) cannot re-create an annotation by itself.
            authored.put(annotId, change);
        }
    }
}
