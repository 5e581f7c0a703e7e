package mlthreads;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The one background thread that the on-device translation work runs on. Model loading posts
 * its steps and timeouts to {@link #handler}, and checks it is on that thread before touching
 * shared loader state, so all of it is serialised without further locks.
 */
public final class MlThreads {
    private static MlThreads instance;

    /** Handler of the ML thread; everything posted to it runs in order on that one thread. */
    public final Handler handler;

    private MlThreads() {
        HandlerThread thread = new HandlerThread("MLHandler", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** The shared instance; the thread is started on first use. */
    public static synchronized MlThreads getInstance() {
        if (instance == null) {
            instance = new MlThreads();
        }
        return instance;
    }
}
