package tasks;

import com.google.android.gms.tasks.Task;

/**
 * Starts a piece of work and returns its task, so that a chain of tasks can wait on work that is
 * only started once the step before it is done (app.ads2.MultiCallback kind 16).
 */
public interface TaskFactory {
    /** Starts the work; the returned task completes with its result. */
    Task<?> call();
}
