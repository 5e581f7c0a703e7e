package app.tasks2;

/**
 * Told how a {@link ListenableFuture} ended (TaskRunnable kind 0 waits for it): its value, or the
 * failure that ended it.
 */
public interface HideLoadingRunnable {
    void onSuccess(Object value);

    void onFailure(Throwable failure);
}
