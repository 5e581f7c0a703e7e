// Stand-in for Firebase Remote Config's rollouts state subscription handler: the subscribers
// told of rollout changes, the store of the active config and the executor they are told on.
// No config is ever fetched here (no network): the active config is always absent.
package rollouts;

import app.ads2.RolloutsSubscriber;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class RolloutsState {
    /** Subscribers to tell of rollout changes. */
    public final Set<RolloutsSubscriber> subscribers = new CopyOnWriteArraySet<>();

    /** Where the active config is read from. */
    public final ConfigStore configStore = new ConfigStore();

    /** Runs the subscribers' notifications. */
    public final Executor executor = Executors.newSingleThreadExecutor();

    /** The store of fetched configs. */
    public static final class ConfigStore {
        /** The active config: none here, so the task completes with null. */
        public Task<Object> fetchActive() {
            return Tasks.forResult(null);
        }
    }
}
