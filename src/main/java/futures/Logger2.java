package futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Reads the outcome of a future that has already completed. */
public final class Logger2 {
    private Logger2() {
    }

    /**
     * The value of a completed future. It waits through interrupts (keeping the thread's interrupt
     * flag), so a listener run on completion always sees the outcome; the task's own failure comes
     * out as ExecutionException and a cancelled future as CancellationException.
     *
     * @throws IllegalStateException when the future has not completed: callers run this from a
     *     completion listener, where it always has.
     */
    public static <V> V getResult(Future<V> future) throws ExecutionException {
        if (!future.isDone()) {
            throw new IllegalStateException("Future was expected to be done: " + future);
        }
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
