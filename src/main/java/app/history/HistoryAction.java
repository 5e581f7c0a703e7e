package app.history;

/**
 * One undoable step of the form-field history that AnnotationEditor keeps in its h1_2 (slot d is
 * the undo stack, e the redo stack). Undo (h1_2.w()) and redo (PremiumActionCallback) read it by
 * type:
 * 1 a widget was created: undo snapshots it, redo recreates it from {@link #snapshot};
 * 2 a widget was removed: undo recreates it from the snapshot, redo snapshots it again;
 * 3 widget properties changed: undo puts {@link #payload} back, redo applies {@link #value};
 * 4 a field's value changed: undo writes {@link #oldValue} back, redo writes {@link #payload}.
 */
public final class HistoryAction {
    public final int type;
    public final int page;
    /** The widget's object id; updated when an undo or redo recreates the widget under a new id. */
    public int targetId;
    /** The widget as it was, for types 1 and 2; an older snapshot is marked inactive when replaced. */
    public WidgetSnapshot snapshot;
    /** What redo applies for type 3. */
    public final Object value;
    /** The field value before the change, written back by undo (type 4). */
    public final String oldValue;
    /** The field value after the change (type 4, redo) or the properties to restore (type 3, undo). */
    public final String payload;
    /**
     * Unique per step, from {@link #nextSerial}: the newest step's serial is the form history's
     * revision (AnnotationEditor.latestHistoryRevision), so a save can tell a new step from an
     * undone one when the stack keeps its size.
     */
    public final long serial;
    public static long nextSerial = 1L;

    public HistoryAction(int type, int page, int targetId, WidgetSnapshot snapshot, Object value,
            String oldValue, String payload) {
        synchronized (HistoryAction.class) {
            serial = nextSerial++;
        }
        this.type = type;
        this.page = page;
        this.targetId = targetId;
        this.snapshot = snapshot;
        this.value = value;
        this.oldValue = oldValue;
        this.payload = payload;
    }
}
