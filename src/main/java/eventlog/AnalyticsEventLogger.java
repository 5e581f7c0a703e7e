package eventlog;

import android.os.Bundle;

/**
 * Where the crash reporter hands the events it wants recorded in analytics (a crash or a
 * non-fatal, with its parameters). An implementation either forwards them to an analytics
 * service or, when none is present, drops them and says so in the log.
 */
public interface AnalyticsEventLogger {

    /** Records one event with its parameters (null when it has none). */
    void logEvent(Bundle params);
}
