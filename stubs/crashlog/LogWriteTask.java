// Stands in for Firebase Crashlytics' crash-log write (CrashlyticsController.writeToLog run on the
// disk worker), under the name the app's copy (app.bridge.TaggedHolder) uses. The line is kept in
// the core's in-memory log; nothing is sent.
package crashlog;

/** Writes one timed line to a crash log. */
public final class LogWriteTask implements Runnable {
    private final BreadcrumbHandler.Core controller;
    private final long timestamp;
    private final String message;
    private final int kind;

    /**
     * {@code timestamp} is milliseconds since the core started; {@code kind} 0 is a plain log
     * line.
     */
    public LogWriteTask(BreadcrumbHandler.Core controller, long timestamp, String message, int kind) {
        this.controller = controller;
        this.timestamp = timestamp;
        this.message = message;
        this.kind = kind;
    }

    /** Appends "timestamp message" to the core's log. */
    @Override
    public void run() {
        synchronized (controller.log) {
            controller.log.add(timestamp + " " + message);
        }
    }
}
