package widgets;

import android.os.Handler;
import android.os.Looper;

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

    public WidgetRegistry(int kind) {
        this.kind = kind;
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new Handler(Looper.getMainLooper());
    }
}
