package stacktrace;

/**
 * Shortens a stack trace before a crash report stores it, so that a very deep trace (endless
 * recursion) does not make the report too large to keep.
 */
public interface StackTraceTrimmingStrategy {

    /**
     * The frames to keep: the same array when it is short enough, else a shorter one. For
     * example a strategy that keeps 1024 frames gives back 1024 of a 1500-frame trace.
     */
    StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stacktrace);
}
