/*
 * Future that also takes a listener and the executor to run it on.
 */
package app.tasks2;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture extends Future {

    void addListener(Runnable listener, Executor executor);

}
