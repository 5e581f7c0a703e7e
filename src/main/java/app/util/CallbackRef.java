package app.util;

/**
 * Holds the object a later step acts on, for a step that is set up now and run after a result
 * comes back: the page navigator that page-edit undo works through.
 */
public final class CallbackRef {
    /** What the later step acts on. */
    public final Object target;

    public CallbackRef(Object target) {
        this.target = target;
    }
}
