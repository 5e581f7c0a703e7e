// Stand-in for Google's event transport runtime (datatransport BackendRegistry): no events are sent.
package events;

/** Finds the backend an event goes to; scheduler.TaskScheduler only keeps it. */
public interface EventDispatcher {
}
