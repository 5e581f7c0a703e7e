// Stand-in for Google's event transport runtime (datatransport SynchronizationGuard): no events are
// sent.
package observers;

/** Runs the store's critical sections; scheduler.TaskScheduler only keeps it. */
public interface EventListener {
}
