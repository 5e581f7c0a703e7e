package app.session;

/**
 * A note, left in the "pdf_editor_recovery" preferences, that an editing session of a document
 * ended in trouble (see DocumentActivity.markRecovery); the next opening of the document finds it
 * and warns the user.
 */
public final class RecoveryMarker {
    /** The document key the marker was written for. */
    public final String document;
    /** Why the marker was written, as the editor reported it. */
    public final String reason;
    /** When it was written, in milliseconds since the epoch. */
    public final long time;

    public RecoveryMarker(String document, String reason, long time) {
        this.document = document;
        this.reason = reason;
        this.time = time;
    }
}
