/*
 * Bundles a load outcome: an integer code, an exception and a recoverable flag, stored as given.
 */
package app.pdf.render;

public final class LoadResult {
    public final Exception error;
    public final int code;
    public final boolean recoverable;

    public LoadResult(int i, Exception exc, boolean z) {
        this.code = i;
        this.recoverable = z;
        this.error = exc;
    }
}
