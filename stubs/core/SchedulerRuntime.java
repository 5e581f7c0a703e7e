// Stand-in for Google's event transport runtime (datatransport TransportRuntime), which the app's
// copy of its scheduler (scheduler.TaskScheduler) names only for its logger: no events are sent.
package core;

/** The transport runtime; scheduler.TaskScheduler logs under this class's name. */
public final class SchedulerRuntime {
    private SchedulerRuntime() {
    }
}
