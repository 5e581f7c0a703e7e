// Stand-in for Firebase Crashlytics' report send queue (ReportQueue and its on-demand counter):
// only what the queue's send runnable (app.work.dispatch.TaskRunnable kind 3) reads. Nothing is
// ever sent: every report fails its task.
package crash;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import reports.SessionReport;

public final class ReportQueue {
    /** Counts of on-demand reports; dropped is an AtomicInteger. */
    public static final class Counter {
        public final Object dropped = new AtomicInteger();
    }

    public final Counter counter = new Counter();
    /** Reports allowed per minute. */
    public final double ratePerMinute;
    /** Growth factor of the back-off between sends. */
    public final double base;
    private int step;

    public ReportQueue(double ratePerMinute, double base) {
        this.ratePerMinute = ratePerMinute;
        this.base = base;
    }

    /** The back-off step: how many sends were made in a row; grows by one each call. */
    public int calcStep() {
        return step++;
    }

    /** No report leaves the device: the task fails. */
    public void sendReport(SessionReport report, TaskCompletionSource source) {
        source.trySetException(new IOException("Crash reports are not sent: " + report.sessionId));
    }
}
