package app.save;

/**
 * Lets one document write run at a time. A write takes a token (DocumentActivity.acquireSaveToken
 * hands out lastToken + 1, counting from 1) and holds the gate while {@link #activeToken} is that
 * token; 0 means the gate is free.
 */
public final class SaveGate {
    public long activeToken;
    public long lastToken;

    /** A free gate whose next token follows [lastToken]. */
    public SaveGate(long lastToken) {
        this.lastToken = lastToken;
    }

    /** True while a write holds the gate. */
    public synchronized boolean isBusy() {
        return activeToken != 0L;
    }
}
