// Stand-in for Firebase Remote Config's ConfigMetadataClient, which is not rebuilt here.
package remoteconfig;

import android.content.SharedPreferences;

import java.util.Date;

/** Fetch and realtime bookkeeping kept in the config's shared preferences, guarded by {@link #lock}. */
public class ConfigMetadata {
    /** Backoff end time meaning "no backoff". */
    public static final Date NO_BACKOFF_TIME = new Date(-1L);

    public final Object lock = new Object();
    public final SharedPreferences prefs;

    public ConfigMetadata(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Records the realtime stream's failed-attempt count and when it may retry. */
    public void setRealtimeBackoff(int failedAttempts, Date backoffEnd) {
        synchronized (lock) {
            prefs.edit().putInt("num_failed_realtime_streams", failedAttempts)
                    .putLong("realtime_backoff_end_time_in_millis", backoffEnd.getTime()).apply();
        }
    }
}
