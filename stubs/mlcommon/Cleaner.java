// Stand-in for ML Kit common's Cleaner (its copy of java.lang.ref.Cleaner) (not served by a public repository): only the members the project calls.
package mlcommon;

import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs clean-up actions of objects once they become unreachable: each registered
 * {@link CleanupReference} is queued on {@link #queue} by the garbage collector, and a drainer
 * thread runs its action. {@link #references} keeps the references alive until then.
 */
public class Cleaner {
    public final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    public final Set<CleanupReference> references = Collections.synchronizedSet(new HashSet<>());
}
