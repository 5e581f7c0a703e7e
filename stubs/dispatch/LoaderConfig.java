// Stand-in for WorkManager's task executor as SystemForegroundDispatcher holds it: only the
// coroutine dispatcher app.tasks2.TaskRunnable (kind 12) watches constraints on.
package dispatch;

import kotlinx.coroutines.CoroutineDispatcher;

public final class LoaderConfig {
    public final CoroutineDispatcher dispatcher;

    public LoaderConfig(CoroutineDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
