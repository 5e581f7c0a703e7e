package executors;

import java.util.concurrent.Executor;

/** Runs each task at once on the calling thread, e.g. a future's listener on the completing thread. */
public enum DirectExecutor implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
