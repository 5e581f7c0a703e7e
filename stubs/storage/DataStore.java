// Stand-in for Google's event transport runtime (datatransport EventStore): no events are sent.
package storage;

/** Where events wait until they are sent; scheduler.TaskScheduler only keeps it. */
public interface DataStore {
}
