package translate;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The one-time start-up of the translation library: {@link #completionSource}'s task completes
 * when it is done, and anything that must not run earlier waits on that task.
 */
public final class TranslateInitTask {

    /** Completed by whoever finishes the start-up. */
    public final TaskCompletionSource<Void> completionSource = new TaskCompletionSource<>();
}
