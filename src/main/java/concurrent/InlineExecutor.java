package concurrent;

import java.util.concurrent.Executor;

/**
 * Runs each task at once on the calling thread: for listeners that only hand a result on
 * (resume a continuation) and need no thread of their own.
 */
public final class InlineExecutor implements Executor {
    public static final InlineExecutor INSTANCE = new InlineExecutor();

    private InlineExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
