// Stand-in for ML Kit's CloseGuard (com.google.mlkit.common.sdkinternal, not served here): the
// close flag and handle name its cleanup runnable (app.work.dispatch.TaskRunnable kind 10) reads.
package mlkit;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CloseGuard {
    public final AtomicBoolean closed = new AtomicBoolean();
    /** The guarded handle's name, used in the leak message. */
    public final String name;

    public CloseGuard(String name) {
        this.name = name;
    }
}
