package functions;

/**
 * A piece of work that runs later, when the caller decides, and hands back what it produced.
 *
 * <p>Click listeners, deferred engine calls and menu items hold one of these and call
 * {@link #invoke()} when the user acts; implementations pick by a stored kind what to run and
 * return its result (or {@code Unit}/{@code null} where the work yields nothing).
 */
public interface Action {

    /** Runs the deferred work now and returns its result. */
    Object invoke();
}
