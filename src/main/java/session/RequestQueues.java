package session;

import java.util.ArrayDeque;
import java.util.ArrayList;

import app.task2.BaseTask;

/**
 * The page loads on the render thread: {@link #pending} holds renders queued behind the one
 * running, {@link #running} the one the thread works on. An edit that changes the document
 * cancels both (AnnotationEditor.notifyChanged), so no page shows content from before the edit.
 */
public final class RequestQueues {
    /** Renders queued and not started yet, oldest first. */
    public final ArrayDeque<BaseTask> pending = new ArrayDeque<>();
    /** Renders the render thread has started and not finished. */
    public final ArrayDeque<BaseTask> running = new ArrayDeque<>();

    /**
     * Cancels every render in {@code deque} (one of this object's two queues). The queue is copied
     * first, as a cancelled task leaves it when its work ends.
     */
    public void cancelAll(ArrayDeque<BaseTask> deque) {
        ArrayList<BaseTask> tasks;
        synchronized (this) {
            tasks = new ArrayList<>(deque);
        }
        for (BaseTask task : tasks) {
            task.cancel();
        }
    }

    /** Moves {@code task} from pending to running as the render thread takes it up. */
    public synchronized void start(BaseTask task) {
        pending.remove(task);
        running.add(task);
    }

    /** Drops {@code task} from both queues once its work is over. */
    public synchronized void finish(BaseTask task) {
        pending.remove(task);
        running.remove(task);
    }
}
