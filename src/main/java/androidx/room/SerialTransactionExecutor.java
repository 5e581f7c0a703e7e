package androidx.room;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import app.common.DispatchRunnable;

/**
 * The app's copy of Room's TransactionExecutor (which Room keeps internal): runs the commands
 * given to it one at a time, in the order given, on the executor it wraps, so transactions never
 * overlap. Each command is wrapped in a DispatchRunnable (kind 1) that calls {@link #scheduleNext()}
 * once the command is done, even when it throws, which starts the next one.
 */
public final class SerialTransactionExecutor implements Executor {
    /** Guards {@link #tasks} and {@link #active}. */
    public final Object lock = new Object();
    private final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    public SerialTransactionExecutor(Executor executor) {
        this.executor = executor;
    }

    /** Queues [command]; it starts at once when nothing else is running. */
    @Override
    public void execute(Runnable command) {
        synchronized (lock) {
            tasks.offer(new DispatchRunnable(1, command, this));
            if (active == null) {
                scheduleNext();
            }
        }
    }

    /** Starts the next queued command, if any (Room's scheduleNext). */
    public void scheduleNext() {
        synchronized (lock) {
            active = tasks.poll();
            if (active != null) {
                executor.execute(active);
            }
        }
    }
}
