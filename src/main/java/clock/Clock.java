package clock;

/** A clock for measuring intervals: its time only grows, and is not wall-clock time. */
public interface Clock {
    /** Milliseconds since a fixed point (such as boot). */
    long elapsedTime();
}
