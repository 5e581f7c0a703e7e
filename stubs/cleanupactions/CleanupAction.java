// Stand-in for the clean-up action ML Kit common's Cleaner registers for itself (not served by a public repository): only the members the project calls.
package cleanupactions;

/**
 * The clean-up action of the cleaner itself: it has nothing to release, and its only effect is
 * that cleaning it removes the last registered reference, which ends the drainer thread.
 */
public class CleanupAction implements Runnable {
    public final int kind;

    public CleanupAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        // Nothing to release: see the class comment.
    }
}
