package pool;

/**
 * Catches use of a pooled object after it was released: once {@link #released} is set,
 * {@link #checkState()} throws.
 */
public final class StateVerifier {
    /** Set when the owner has been released and must no longer be used. */
    public volatile boolean released;

    /** Throws IllegalStateException when the owner has already been released. */
    public void checkState() {
        if (released) {
            throw new IllegalStateException("Already released");
        }
    }
}
