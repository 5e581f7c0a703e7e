// Stand-in for WorkManager's DelayedWorkTracker (its scheduler field is package-private in
// work-runtime): only what its delayed-schedule runnable (app.tasks2.TaskRunnable kind 3) uses.
package scheduling;

import androidx.work.Logger;
import androidx.work.impl.Scheduler;

public final class WorkSchedulerHost {
    public static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");
    /** The scheduler the delayed work goes to once its delay has passed. */
    public final Scheduler scheduler;

    public WorkSchedulerHost(Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
