// Stand-in for Firebase Remote Config's ConfigFetchHandler, which is not rebuilt here: there is no
// config backend, so every fetch fails.
package remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

import configerrors.FetchFailure;

/** Fetches config values from the backend when the cached ones are older than the interval. */
public class ConfigManager {
    public final ConfigMetadata metadata;

    public ConfigManager(ConfigMetadata metadata) {
        this.metadata = metadata;
    }

    /** Here always a failed task: the backend is not reachable from this build. */
    public Task<Object> fetchIfExpired(Task<?> cachedConfigs, long minimumFetchIntervalSeconds,
            Map<String, String> customHeaders) {
        return Tasks.forException(new FetchFailure(503, "The Remote Config backend is not available.", 0));
    }
}
