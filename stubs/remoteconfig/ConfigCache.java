// Stand-in for Firebase Remote Config's ConfigCacheClient, which is not rebuilt here.
package remoteconfig;

import com.google.android.gms.tasks.Task;

/** The in-memory copy of one stored config; {@link #current} is replaced under this object's lock. */
public class ConfigCache {
    public Task<ConfigResult> current;
}
