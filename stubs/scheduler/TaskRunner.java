// Stand-in for Google's event transport runtime (datatransport Scheduler), which the app's copy of
// its default scheduler (scheduler.TaskScheduler) implements: no events are sent.
package scheduler;

/** A scheduler of transport events; the app's implementation declares no scheduling of its own. */
public interface TaskRunner {
}
