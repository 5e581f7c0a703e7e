package widgets;

import android.os.Handler;
import android.os.Looper;

import app.hierarchy.ResultAsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loader of the page thumbnails in the pages sheet (kind 4): renders run one at a time on a
 * background thread, and their bitmaps are posted back to the main thread.
 */
public final class WidgetRegistry {
    /** Which role this instance plays; 4 is the page thumbnail loader. */
    public final int kind;
    /** Where thumbnails are rendered from (the viewer's page source); set by the sheet. */
    public Object thumbnailSource;
    /** Runs the render tasks, one at a time so that pages don't compete for the renderer. */
    public final ExecutorService executor;
    /** Main-thread handler the finished bitmaps are posted to. */
    public final Handler handler;

    /**
     * As the queue of the view-hierarchy publishing tasks (app.hierarchy): the task running now,
     * or null; a finished task clears it and calls {@link #runNext()}.
     */
    public ResultAsyncTask pendingTask;
    /** Hierarchy tasks waiting for the one running now, oldest first. */
    public final ArrayDeque<ResultAsyncTask> queue = new ArrayDeque<>();

    public WidgetRegistry(int kind) {
        this.kind = kind;
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Starts the oldest waiting hierarchy task, if none is running; tasks run one at a time so a
     * newer payload is never compared against one that is still being built.
     */
    public final void runNext() {
        if (pendingTask != null) {
            return;
        }
        pendingTask = queue.poll();
        if (pendingTask != null) {
            pendingTask.executeOnExecutor(executor);
        }
    }
}
