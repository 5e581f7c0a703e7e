package time;

/** Source of monotonic time for timeouts and intervals. */
public interface TimeSource {
    /** Milliseconds since a fixed point (such as boot); never goes back. */
    long elapsedTime();
}
