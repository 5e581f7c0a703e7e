// Stand-in for Firebase Remote Config's ConfigCacheClient, which is not rebuilt here.
package remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** The in-memory copy of one stored config; {@link #current} is replaced under this object's lock. */
public class ConfigCache {
    public Task<ConfigResult> current;

    /**
     * Keeps [configs] as the current copy (in memory only) and answers them once stored. The
     * answer is typed Object, as the app's continuations of it take any result.
     */
    public Task<Object> put(ConfigResult configs) {
        synchronized (this) {
            current = Tasks.forResult(configs);
        }
        return Tasks.forResult(configs);
    }
}
