package app.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The background work of a BaseTask. get() waits for it to finish, which is how a caller makes
 * sure a cancelled render has let go of its bitmap before reusing it.
 */
public class TaskFuture extends FutureTask<Object> {
    public TaskFuture(Callable<Object> callable) {
        super(callable);
    }
}
