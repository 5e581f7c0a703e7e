// Stands in for Firebase Crashlytics' clock interface (common.CurrentTimeProvider); Crashlytics is
// not served from Maven Central. Only what the app's settings parsers are handed.
package clock;

/** The wall clock a settings parser dates its settings by. */
public interface CurrentTimeProvider {
    /** The current time in milliseconds since the epoch. */
    long getCurrentTimeMillis();
}
