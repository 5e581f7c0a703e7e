package app.task2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.async.AsyncRenderTask;
import app.concurrent.TaskFuture;
import session.RequestQueues;

/**
 * A cancellable page render: {@link #execute} runs the AsyncRenderTask on the render thread and
 * reports on the main thread, to {@link #onPostExecute} with its result or, once cancelled, to
 * {@link #onCancelled}. Renders run one at a time, in order, as the native renderer is not
 * re-entrant.
 */
public class BaseTask {
    private static final ExecutorService RENDER_THREAD = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The renders queued on and running on the render thread, so an edit can cancel them. */
    public static final RequestQueues QUEUES = new RequestQueues();

    public final AsyncRenderTask task;
    /** The running work, set by {@link #execute}; get() waits until it is over. */
    public TaskFuture future;
    private volatile boolean cancelled;

    public BaseTask(AsyncRenderTask task) {
        this.task = task;
    }

    /** Runs on the main thread just before the background work starts. */
    public void onPreExecute() {
    }

    /** Runs on the main thread with the result, unless the task was cancelled. */
    public void onPostExecute(Object result) {
    }

    /** Runs on the main thread instead of onPostExecute when the task was cancelled. */
    public void onCancelled(Object result) {
    }

    public void execute(Object... params) {
        onPreExecute();
        TaskFuture work = new TaskFuture(() -> {
            QUEUES.start(this);
            return task.run(params);
        }) {
            @Override
            protected void done() {
                QUEUES.finish(BaseTask.this);
                Object result = null;
                try {
                    result = get();
                } catch (CancellationException | InterruptedException e) {
                    // Reported through onCancelled below.
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                final Object value = result;
                MAIN.post(() -> {
                    if (cancelled) {
                        onCancelled(value);
                    } else {
                        onPostExecute(value);
                    }
                });
                task.cleanup();
            }
        };
        future = work;
        synchronized (QUEUES) {
            QUEUES.pending.add(this);
        }
        RENDER_THREAD.execute(work);
    }

    /**
     * Stops the render: the native side is told to abort, and onCancelled follows once the
     * background work has returned (future.get() waits for that), so the bitmap it draws into is
     * free again afterwards.
     */
    public void cancel() {
        cancelled = true;
        task.abort();
        if (future == null) {
            task.cleanup();
        }
    }
}
