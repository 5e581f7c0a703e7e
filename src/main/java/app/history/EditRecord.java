package app.history;

/**
 * One edit, recorded as the annotation state before and after it.
 */
public final class EditRecord
{
    /** What the user did. */
    public final int   kind;

    /** The page the annotation is on. */
    public final int   page;

    /**
     * The only non-final field, so it can be changed after the record is built.
     */
    public  int   order;

    /** The state before the edit. */
    public final AnnotationRecord       before;

    /** The state after the edit. */
    public final AnnotationRecord       after;

    public final boolean applied;

    /**
     * The before and after records are stored as passed, not copied.
     */
    public EditRecord (int kind, int page, int order,
                       AnnotationRecord before, AnnotationRecord after,
                       boolean applied)
    {
        this.kind    = kind;
        this.page    = page;
        this.order   = order;
        this.before  = before;
        this.after   = after;
        this.applied = applied;
    }
}
