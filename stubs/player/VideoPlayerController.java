// Stand-in for the Pangle SDK's video player wrapper (its player thread and handler are internal
// to the SDK): only what app.tasks2.TaskRunnable (kinds 8 to 10) calls. There is no player: the
// handler takes the surface and status messages and plays nothing.
package player;

import android.os.Handler;
import android.os.HandlerThread;

public final class VideoPlayerController {
    private HandlerThread thread;
    private Handler handler;

    /** Starts the player thread and its handler once; later calls keep them. */
    public static void prepare(VideoPlayerController controller) {
        synchronized (controller) {
            if (controller.handler == null) {
                controller.thread = new HandlerThread("csj_video_player");
                controller.thread.start();
                controller.handler = new Handler(controller.thread.getLooper());
            }
        }
    }

    /** The player thread's handler, or null before {@link #prepare}. */
    public static Handler getHandler(VideoPlayerController controller) {
        return controller.handler;
    }
}
