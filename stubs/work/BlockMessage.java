// Stand-in for WorkManager's Processor registry of running work (its lock and map are private in
// work-runtime): only what app.tasks2.TaskRunnable (kind 12) uses.
package work;

import java.util.HashMap;
import java.util.Map;

public final class BlockMessage {
    public final Object lock = new Object();
    private final Map<String, TextMeasurer> running = new HashMap<>();

    /** The running work of {@code workSpecId}, or null; call under {@link #lock}. */
    public TextMeasurer find(String workSpecId) {
        return running.get(workSpecId);
    }
}
