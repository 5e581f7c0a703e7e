/*
 * Export result that carries the Throwable which ended the operation.
 */
package app.background;

public final class Failure extends ExportResult {
    public final Throwable error;

    public Failure(Throwable error) {
        this.error = error;
    }
}
