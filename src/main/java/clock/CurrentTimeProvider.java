package clock;

/**
 * Wall-clock time for the crash reporter's settings: settings fetched without an explicit expiry
 * expire a cache duration after this time.
 */
public interface CurrentTimeProvider {
    /** Milliseconds since the epoch, as System.currentTimeMillis gives them. */
    long getCurrentTimeMillis();
}
