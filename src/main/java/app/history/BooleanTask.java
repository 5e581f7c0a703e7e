package app.history;

/**
 * A task that reports whether it succeeded.
 */
public interface BooleanTask
{
    /**
     * Runs the task and returns whether it succeeded.
     */
    boolean run ();
}
