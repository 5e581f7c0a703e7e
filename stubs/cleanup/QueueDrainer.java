// Stand-in for ML Kit common's Cleaner thread body (not served by a public repository): only the members the project calls.
package cleanup;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

import mlcommon.CleanupReference;

/**
 * Takes each queued {@link CleanupReference} off the queue and cleans it, until no registered
 * reference is left (the cleaner's own one is cleaned last, when the cleaner is gone).
 */
public class QueueDrainer implements Runnable {
    private final ReferenceQueue<Object> queue;
    private final boolean stopWhenInterrupted;
    private final Set<CleanupReference> references;
    public final int kind;

    public QueueDrainer(ReferenceQueue<Object> queue, boolean stopWhenInterrupted,
            Set<CleanupReference> references, int kind) {
        this.queue = queue;
        this.stopWhenInterrupted = stopWhenInterrupted;
        this.references = references;
        this.kind = kind;
    }

    @Override
    public void run() {
        while (!references.isEmpty()) {
            try {
                Reference<?> ref = queue.remove(60_000L);
                if (ref instanceof CleanupReference) {
                    ((CleanupReference) ref).clean();
                }
            } catch (InterruptedException e) {
                if (stopWhenInterrupted) {
                    return;
                }
            } catch (Throwable ignored) {
                // A failing clean-up action must not stop the others.
            }
        }
    }
}
