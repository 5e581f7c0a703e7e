// Stand-in for Firebase Remote Config's ConfigFetchHandler, which is not rebuilt here: there is no
// config backend, so every fetch fails.
package remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executor;

import configerrors.FetchException;
import configerrors.FetchFailure;
import configs.ConfigSnapshot;

/** Fetches config values from the backend when the cached ones are older than the interval. */
public class ConfigManager {
    public final ConfigMetadata metadata;
    /** Where fetched values are stored (the fetched-configs cache). */
    public final ConfigCache storage = new ConfigCache();
    /** Runs the steps after a fetch; the stand-in runs them on the calling thread. */
    public final Executor executor = Runnable::run;

    public ConfigManager(ConfigMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Asks the backend for the config values of this installation. Here it always fails: the
     * backend is not reachable from this build.
     */
    public ConfigSnapshot fetchFromBackend(String installationId, String installationToken,
            Date fetchTime, Map<String, String> customHeaders) throws FetchException {
        throw new FetchException("The Remote Config backend is not available.");
    }

    /** Here always a failed task: the backend is not reachable from this build. */
    public Task<Object> fetchIfExpired(Task<?> cachedConfigs, long minimumFetchIntervalSeconds,
            Map<String, String> customHeaders) {
        return Tasks.forException(new FetchFailure(503, "The Remote Config backend is not available.", 0));
    }
}
