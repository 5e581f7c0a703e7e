// Stand-in for ML Kit common's phantom cleanable (part of its Cleaner) (not served by a public repository): only the members the project calls.
package mlcommon;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

/** A phantom reference to an object that runs {@code action} once, after the object is gone. */
public class CleanupReference extends PhantomReference<Object> {
    private final Set<CleanupReference> references;
    private final Runnable action;

    public CleanupReference(Object referent, ReferenceQueue<Object> queue,
            Set<CleanupReference> references, Runnable action) {
        super(referent, queue);
        this.references = references;
        this.action = action;
    }

    /** Runs the action the first time only, and forgets this reference. */
    public void clean() {
        if (references.remove(this)) {
            action.run();
        }
    }
}
