/*
 * Message that wraps an ExportResult so it can travel wherever a Message is expected.
 */
package app.background;

public final class WrappedResult extends Message {
    public final ExportResult result;

    public WrappedResult(ExportResult result) {
        this.result = result;
    }
}
