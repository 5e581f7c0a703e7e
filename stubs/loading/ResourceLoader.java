// Stand-in for WorkManager's SystemForegroundDispatcher constraint tracking (its fields are
// package-private in work-runtime): only what its start-tracking runnable (app.tasks2.TaskRunnable
// kind 12) uses.
package loading;

import androidx.work.impl.constraints.ConstraintsState;
import androidx.work.impl.constraints.OnConstraintsStateChangedListener;
import androidx.work.impl.constraints.WorkConstraintsTracker;
import androidx.work.impl.model.WorkSpec;

import java.util.HashMap;
import java.util.Map;

import work.BlockMessage;

public final class ResourceLoader implements OnConstraintsStateChangedListener {
    /** The work manager side: its registry of running work. */
    public static final class Owner {
        public final BlockMessage registry;

        public Owner(BlockMessage registry) {
            this.registry = registry;
        }
    }

    public final Owner owner;
    public final Object lock = new Object();
    /** Foreground work whose constraints are watched, by generational id. */
    public final Map trackedRecords = new HashMap();
    /** The watch job of each tracked work, by generational id. */
    public final Map jobs = new HashMap();
    /** The task executor's settings (a dispatch.LoaderConfig). */
    public final Object config;
    public final WorkConstraintsTracker tracker;

    public ResourceLoader(Owner owner, Object config, WorkConstraintsTracker tracker) {
        this.owner = owner;
        this.config = config;
        this.tracker = tracker;
    }

    /** No foreground work runs under the stand-in, so a change of constraints stops nothing. */
    @Override
    public void onConstraintsStateChanged(WorkSpec workSpec, ConstraintsState state) {
    }
}
